/*
 * Stores a titled track as the current tracked one, prepares the tracker service through
 * Host.trackerService(), then runs ControlIntentService.onHandleWork with the START_NEW_TRACK
 * action on its own thread. Meanwhile the test thread keeps idling the main looper. Success is
 * read from two places: the saved tracking status and the status of the track reloaded by id.
 */
package com.garlenix.android.tmt.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A control action enqueued for the job service reaches the tracker service. */
@RunWith(RobolectricTestRunner.class)
public class ControlIntentServiceTest {
    @Test
    public void startNewTrackActionStartsRecordingTheCurrentTrack() throws InterruptedException {
        Context ctx = RuntimeEnvironment.getApplication();
        Track t = new Track(ctx);
        t.setTitle("Commute");
        long id = Track.store(t, ctx).getId();
        TrackerStateManager state = new TrackerStateManager(ctx);
        state.saveCurrentTrackedId(id);
        Host.trackerService();

        // the job scheduler runs the work on a worker thread while the main thread delivers the binding
        ControlIntentService service = Robolectric.buildService(ControlIntentService.class).create().get();
        Thread job = new Thread(() -> service.onHandleWork(
                new Intent(ctx, ControlIntentService.class).setAction("com.garlenix.android.tmt.action.START_NEW_TRACK")));
        job.start();
        // Runs at most 250 rounds of idle plus a 20 ms join, about five seconds, and stops early
        // once the worker thread ends. If the worker never ends, the asserts still run and fail on
        // the status.
        for (int i = 0; i < 250 && job.isAlive(); i++) {
            Host.idle();
            job.join(20);
        }

        // Checking 1001 in both the tracker state and the reloaded track shows the action updated
        // both stores, not just one of them.
        assertEquals(1001, state.getTrackingStatus());
        assertEquals(1001, Track.build(id, ctx).getStatus());
    }
}
