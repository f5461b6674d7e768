/*
 * Feeds recognition results straight into ActivityRecognitionIntentService.onHandleIntent and
 * checks two outputs: the local broadcasts on the ACTIVITY_RECOGNITION_DATA action, and the
 * current activity that a separate AppStateManager reads back. The receiver is registered before
 * the service is built, so the first broadcast is caught. Host.idle() runs before each broadcast
 * count so that queued deliveries have landed. The results come in one fixed order, and each
 * assertion depends on what the earlier calls left behind.
 */
package com.garlenix.android.tmt.service;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenix.android.tmt.Host;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Play services hands the service recognition results; confident ones are broadcast and ranked. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Wraps one DetectedActivity of the given type and confidence in an ActivityRecognitionResult,
     * with 1000L as both its time and elapsed-realtime values, under the extra key the service
     * reads the result from.
     */
    private static Intent result(int type, int confidence) {
        Intent intent = new Intent();
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), 1000L, 1000L));
        return intent;
    }

    @Test
    public void confidentResultsAreBroadcastAndTheHigherRankedOneIsKept() {
        List<Intent> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, new IntentFilter("com.garlenix.android.tmt.ACTIVITY_RECOGNITION_DATA"));
        ActivityRecognitionIntentService service = Robolectric.buildService(ActivityRecognitionIntentService.class).create().get();
        AppStateManager state = new AppStateManager(ctx);

        // A running result at 95 is broadcast once, carries its confidence in the "Confidence"
        // extra, and becomes the current activity.
        service.onHandleIntent(result(DetectedActivity.RUNNING, 95));
        Host.idle();
        assertEquals(1, seen.size());
        assertEquals(95, seen.get(0).getIntExtra("Confidence", 0));
        assertEquals(DetectedActivity.RUNNING, state.getCurrentActivity());

        service.onHandleIntent(result(DetectedActivity.WALKING, 92)); // ranks below running
        assertEquals(DetectedActivity.RUNNING, state.getCurrentActivity());
        // Two broadcasts after walking at 92 and vehicle at 60 mean walking was broadcast but
        // vehicle at 60 was not. Neither of them displaced running.
        service.onHandleIntent(result(DetectedActivity.IN_VEHICLE, 60)); // not confident enough
        Host.idle();
        assertEquals(2, seen.size());
        assertEquals(DetectedActivity.RUNNING, state.getCurrentActivity());
        // Vehicle at 90 does replace running, while walking at 92 did not, so the choice follows
        // the rank of the type and not confidence alone.
        service.onHandleIntent(result(DetectedActivity.IN_VEHICLE, 90));
        assertEquals(DetectedActivity.IN_VEHICLE, state.getCurrentActivity());
    }
}
