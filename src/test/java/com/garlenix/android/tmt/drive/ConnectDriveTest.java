package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlenix.android.tmt.TrackerStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConnectDriveTest extends DriveHost {
    @Test
    public void connectsAndDisconnects() {
        connect();
        TrackerStateManager state = new TrackerStateManager(main);
        File appFolder = new File(server.folder(), main.getString(com.garlenix.android.tmt.R.string.app_label));
        assertTrue(new File(appFolder, "Photos").isDirectory());
        assertTrue(state.getConnectedToDrive());
        assertEquals(ACCOUNT, state.getDriveAccount());
        assertFalse(state.getDriveFolderId().isEmpty());

        settingsSwitch(false);
        assertFalse(state.getConnectedToDrive());
        assertEquals("", state.getDriveAccount());
    }
}
