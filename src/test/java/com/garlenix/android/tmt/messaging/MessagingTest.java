/*
 * Robolectric test that builds the messaging service and hands it one data message and one new
 * token directly. It then checks in the shadow log that both handlers logged their input, and that
 * notifications count as enabled for the application.
 */
package com.garlenix.android.tmt.messaging;

import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Firebase Cloud Messaging hands the service a message and a new token. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Matches a substring of any line logged under the service's tag, so the rest of each line
     * doesn't matter.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("TMTMessagingService").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void messageAndTokenReachTheHandlers() {
        TMTMessagingService service = Robolectric.buildService(TMTMessagingService.class).create().get();
        // The single data entry is what gets logged, printed as a map: {trip=shared}.
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("trip", "shared").build());
        service.onNewToken("token-42");

        assertTrue(logged("Message data payload: {trip=shared}"));
        assertTrue(logged("Refreshed token: token-42"));
        assertTrue(TMTNotificationHandler.notificationsEnabled(RuntimeEnvironment.getApplication()));
    }
}
