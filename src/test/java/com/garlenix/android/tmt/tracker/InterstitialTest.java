package com.garlenix.android.tmt.tracker;

import static org.junit.Assert.assertEquals;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.TMTMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Interstitials: tracks created from the tracker's button count toward the remote-config interval (5). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    @After
    public void tearDown() {
        Tmt.stop();
    }

    private static void createAndDiscard(TMTMainActivity a) {
        a.findViewById(R.id.action_button_create).performClick();
        a.findViewById(R.id.action_button_stop_recording).performClick();
        Tmt.confirm(Tmt.dialog());
    }

    /** Interstitials the ad network was asked for. */
    private static long asked() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** With ads off (a stored purchase) nothing counts; with ads on, past the interval an interstitial is asked for. */
    @Test
    public void createdTracksAskForAnInterstitialPastTheIntervalWithAdsOn() {
        TrackerStateManager state = new TrackerStateManager(Tmt.ctx());
        state.setShowAds(false);
        TMTMainActivity a = Tmt.start();
        createAndDiscard(a);
        assertEquals(1, state.getOpsSinceInterstitialDisplay());

        state.setShowAds(true);
        for (int ops = 2; ops <= 5; ops++) {
            createAndDiscard(a);
            assertEquals(ops, state.getOpsSinceInterstitialDisplay());
        }
        assertEquals(0, asked());
        createAndDiscard(a);
        assertEquals(1, asked());
    }
}
