package com.garlenix.android.tmt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.location.provider.LocationPrecision;
import com.garlenix.android.tmt.rtt.RealTimeLocationUpdater;
import com.garlenix.android.tmt.rtt.RealTimeSharer;
import com.garlenix.android.tmt.service.GPSLocationProvider;
import com.garlenix.android.tmt.service.TrackerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import libcore.content.type.MimeMap;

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

    /** The tracker service of the last start, which the system destroys once it is stopped and unbound. */
    public static ServiceController<TrackerService> service;

    public static ActivityController<TMTMainActivity> start() {
        service = trackerService();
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

    /**
     * A new process, as each run of the program has: the program's singletons (and LocalBroadcastManager's)
     * are made anew on this test's application. They outlive a test in the test JVM.
     */
    public static void freshProcess() {
        for (Class<?> c : new Class<?>[]{RealTimeSharer.class, RealTimeLocationUpdater.class, LastLocationFinder.class,
                GPSLocationProvider.class, LocationPrecision.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * A device: storage mounted, and a MediaStore that takes a GPX copy (the host's refuses a MIME type its map
     * lacks; a device's keeps the name). FileProvider's static cache holds no folders of a previous test.
     */
    public static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MimeMap mimes = MimeMap.getDefault().buildUpon().addMimeMapping("application/gpx+xml", "gpx").build();
        MimeMap.setDefaultSupplier(() -> mimes);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
