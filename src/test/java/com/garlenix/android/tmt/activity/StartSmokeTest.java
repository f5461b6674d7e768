package com.garlenix.android.tmt.activity;

import static org.junit.Assert.assertNotNull;

import com.garlenix.android.tmt.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {
    @Test
    public void starts() {
        TMTMainActivity a = Host.start().get();
        assertNotNull(a.getToolbar());
    }
}
