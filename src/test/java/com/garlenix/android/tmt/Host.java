package com.garlenix.android.tmt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.service.TrackerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * What Android does around the program under Robolectric: the tracker service that the program
 * starts is created and started, and its binder is handed to bindService callers; then the main
 * activity starts.
 */
public final class Host {
    private Host() {
    }

    public static ServiceController<TrackerService> trackerService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrackerService> service = Robolectric.buildService(TrackerService.class,
                new Intent("com.garlenix.android.tmt.action.START_SERVICE")).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackerService.class),
                service.get().onBind(new Intent()));
        return service;
    }

    public static ActivityController<TMTMainActivity> start() {
        trackerService();
        ActivityController<TMTMainActivity> main = Robolectric.buildActivity(TMTMainActivity.class).setup();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until {@code done} holds, while background work (AsyncTasks, executors) runs; at most 10 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
