package com.garlenix.android.tmt.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.ShoppingCartActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.dialog.RemoveAdsDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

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

    /**
     * With ads off (a stored purchase) nothing counts or shows; with ads on, past the interval an interstitial shows,
     * and after the second one leaving the tracker brings the remove-ads prompt, whose button opens the cart.
     */
    @Test
    public void interstitialsPastTheIntervalLeadToTheRemoveAdsPromptAndItsCart() {
        TrackerStateManager state = new TrackerStateManager(Tmt.ctx());
        state.setShowAds(false);
        TMTMainActivity a = Tmt.start();
        createAndDiscard(a);
        assertEquals(1, state.getOpsSinceInterstitialDisplay());
        assertEquals(0, asked());

        state.setShowAds(true);
        for (int shown = 1; shown <= 2; shown++) {
            for (int ops = 2; ops <= 5; ops++) {
                createAndDiscard(a);
                assertEquals(ops, state.getOpsSinceInterstitialDisplay());
            }
            assertEquals(shown - 1, state.getInterstitialDisplayCnt());
            createAndDiscard(a);
            assertEquals(shown, asked());
            assertEquals(shown, state.getInterstitialDisplayCnt());
            assertEquals(1, state.getOpsSinceInterstitialDisplay());
        }

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_tracks, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RemoveAdsDialog prompt = (RemoveAdsDialog) ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_no).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
