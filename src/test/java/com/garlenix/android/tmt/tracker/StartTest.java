/*
 * Tests the app's start through the main screen. Tmt.start begins each test as a fresh process
 * with fine location granted, and Tmt.stop runs after each test. It ends the activity, the sharing
 * server and sign-in, so no static state leaks into the next test. Each test then reads the result
 * back through Robolectric shadows, preferences and the sharing server's HTTP answers.
 */
package com.garlenix.android.tmt.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.MapsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.fragment.TrackerFragment;
import com.garlenix.android.tmt.rtt.RealTimeSharer;
import com.garlenix.android.tmt.rtt.ShareToken;
import com.garlenix.android.tmt.service.TrackerService;
import com.garlenix.android.tmt.service.TrackerServiceController;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The program's start: the main screen, its nav header and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Tmt.stop is called here even when a test has already called it, which is harmless because it
     * clears its controller and server fields to null.
     */
    @After
    public void tearDown() {
        Tmt.stop();
    }

    /** The tracker is shown, the service started in the foreground and bound, the session counted, the FABs on. */
    @Test
    public void startsTheTrackerWithItsService() {
        TMTMainActivity a = Tmt.start();

        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TrackerFragment);
        // This returns the earliest started-service intent not yet taken from the queue.
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(TrackerService.ACTION_START_SERVICE, started.getAction());
        assertTrue(shadowOf(a.getApplication()).getBoundServiceConnections().contains(TrackerServiceController.getInstance()));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 has to carry the app's title; the test's doc comment takes
        // this as the service being in the foreground.
        assertEquals(a.getString(R.string.notification_title), shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
        // Robolectric starts each test with empty preferences, so a single start brings the
        // counter to 1.
        assertEquals(1, new TrackerStateManager(a).getSessionCounter());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_tracker_buttons).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_button_create).getVisibility());
    }

    /** Back on the tracker quits: the service is stopped, and tears down once when the system destroys it. */
    @Test
    public void quittingStopsTheServiceWhichTearsDownOnce() {
        TMTMainActivity a = Tmt.start();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Tmt.stop();
        // The activity's teardown inside Tmt.stop is what makes the service stop itself.
        assertTrue(shadowOf(Host.service.get()).isStoppedBySelf());
        // This plays the system destroying the stopped service; exactly one "onDestroy called" log
        // line under the TrackerService tag means a single teardown.
        Host.service.destroy();
        assertEquals(1, ShadowLog.getLogsForTag("TrackerService").stream().filter(l -> l.msg.equals("onDestroy called")).count());
    }

    /** The nav header signs the device's Google account in (the live-share button is there) and out, which ends a running share (its data removed from the server, as the share asks). */
    @Test
    public void signsInAndOutInTheNavHeader() throws Exception {
        // This must run before the start, so the remote-config defaults and the server URL
        // preference are in place when the activity reads them.
        Tmt.sharingOn();
        shadowOf(AccountManager.get(Tmt.ctx())).addAccount(new Account("walker@example.com", "com.google"));
        // The expiry is an hour after now, so the saved share is still live when the app starts.
        new TrackerStateManager(Tmt.ctx()).saveRttShareToken(new ShareToken("walk1", "walker", false,
                ShareToken.SHARED_TYPE.Location, System.currentTimeMillis() + 3_600_000, 60_000));
        TMTMainActivity a = Tmt.start(Manifest.permission.GET_ACCOUNTS);
        TextView email = a.findViewById(R.id.user_email);
        // Tmt.get returns null while the server answers "not found", so this waits until the app
        // has pushed the saved share.
        Tmt.waitFor(() -> Tmt.get("tokens/walk1") != null);

        // The first click signs in the device's single com.google account.
        a.findViewById(R.id.user_sign_in_out).performClick();
        assertEquals("walker@example.com", email.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_button_rtt).getVisibility());

        // The second click signs out, which clears the email and ends the share.
        a.findViewById(R.id.user_sign_in_out).performClick();
        assertEquals("", email.getText().toString());
        assertFalse(RealTimeSharer.getInstance(a).isSharingActive());
        Tmt.waitFor(() -> Tmt.get("tokens/walk1") == null);
    }

    /** The drawer's live-sharing entry lists the user's shares, newest first; a row opens the map on its share. */
    @Test
    public void listsMySharesAndOpensOne() throws Exception {
        Tmt.sharingOn();
        // Signing in before the start makes the list query the shares of this uid.
        String uid = FirebaseAuth.getInstance().signInWithEmail("walker@example.com").getUid();
        Tmt.postShare("older", uid, 1_000);
        Tmt.postShare("newer", uid, 2_000);
        // This share has the newest createdAt, so it would be listed first if the shares were not
        // filtered by user.
        Tmt.postShare("theirs", "someone-else", 3_000);
        TMTMainActivity a = Tmt.start();

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_rtt_tracks, 0);
        // Idling runs the fragment transaction the drawer entry posted.
        Host.idle();
        RecyclerView list = (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // Only the two shares of this uid are expected as rows.
        Tmt.waitFor(() -> list.getChildCount() == 2);
        assertEquals("newer", ((TextView) list.getChildAt(0).findViewById(R.id.view_track_item_title)).getText().toString());
        assertEquals("older", ((TextView) list.getChildAt(1).findViewById(R.id.view_track_item_title)).getText().toString());

        list.getChildAt(0).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The clicked row's share reaches the map as a parcelable under this extra key.
        assertEquals("newer", ((ShareToken) map.getParcelableExtra("com.garlenix.android.tmt.SHARE_TOKEN")).getShareToken());
    }
}
