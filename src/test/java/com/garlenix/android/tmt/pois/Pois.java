/*
 * Shared setup for the POI tests. store writes a WayPoint, with an optional photo, through the
 * model, and jpeg makes the picture files. hereAt sets the user's location after resetting the
 * location singletons. openPOIs and openDetails start the program and open the list or one POI
 * from it. titles, row and find read the laid-out views, and until waits on asynchronous work.
 */
package com.garlenix.android.tmt.pois;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.service.GPSLocationProvider;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared setup of the POI tests: POIs stored through the model, the POI list opened from the drawer. */
final class Pois {
    /**
     * Static helpers only, so no instances.
     */
    private Pois() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Longitude is always 0, so only the latitude sets a POI's distance from hereAt. The photo, if
     * any, is attached after the insert and needs a second update.
     */
    static WayPoint store(String title, double lat, long time, double altitude, File photo) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(0);
        l.setAltitude(altitude);
        l.setTime(time);
        WayPoint wp = new WayPoint(ctx(), l, 0);
        wp.setTitle(title);
        WayPoint.insert(wp, ctx());
        if (photo != null) {
            Photo p = new Photo(ctx());
            p.setAbsolutePath(photo.getAbsolutePath());
            wp.setContent(p);
            wp.update();
        }
        return wp;
    }

    /** Writes a w x h JPEG. */
    static File jpeg(File file, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Creates any missing folders first, so a path such as the image folder can be written on
        // a fresh run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written at JPEG quality 95; the tests only rely on the pixel size.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * The last known location, fed through the LocationManager. The program's location singletons
     * keep the context of the test that made them first, so they are dropped here and made anew.
     */
    static void hereAt(double lat) throws Exception {
        // Clears each singleton's static instance by reflection so the next use builds it with the
        // current test's context.
        for (Class<?> single : new Class<?>[] {LastLocationFinder.class, GPSLocationProvider.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Permission is granted before the location is fed, so the location code can read it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(0);
        l.setAccuracy(5);
        // Stamped with the current time, with 5 m accuracy.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Starts the program and picks POIs in the drawer. */
    static TMTMainActivity openPOIs() {
        TMTMainActivity a = Host.start().get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Picks the POI entry of the drawer menu as a tap would, then idles until the list is
        // shown.
        nav.getMenu().performIdentifierAction(R.id.drawer_pois, 0);
        Host.idle();
        return a;
    }

    /** From the POI list, opens the details of the POI titled title. */
    static DetailsActivity openDetails(String title) {
        TMTMainActivity main = openPOIs();
        row(main, title).performClick();
        // The row click only records the start; the details activity is built from that recorded
        // intent.
        return Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static List<String> titles(TMTMainActivity a) {
        // Reads only rows the list has laid out, so POIs off screen are missing.
        RecyclerView list = a.findViewById(R.id.poi_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.view_poi_title)).getText().toString());
        }
        return titles;
    }

    static View row(TMTMainActivity a, String title) {
        RecyclerView list = a.findViewById(R.id.poi_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.view_poi_title)).getText().toString())) {
                return row;
            }
        }
        // Null when no laid-out row has that title.
        return null;
    }

    /**
     * Depth-first from root, root included; returns the first view of the type in child order, or
     * null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until done holds (background tasks included). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Host.await does the idling and waiting.
        Host.await(done);
    }
}
