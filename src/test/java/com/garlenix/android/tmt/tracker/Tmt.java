package com.garlenix.android.tmt.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.garlenix.android.tmt.standin.rtt.RttSharingServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The tracker's tests start the program here as a fresh process, play the GPS and read the screen back. */
final class Tmt {
    private static final long T0 = System.currentTimeMillis();
    private static ActivityController<TMTMainActivity> main;
    private static RttSharingServer server;
    /** Fixes the tracker service recorded and announced (GPS_LOCATION) in this test. */
    private static int recorded;
    private static String serverUrl;

    private Tmt() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The program's start, as in a fresh process (the app's singletons would keep an earlier test's application and
     * receivers), with fine location and these permissions granted.
     */
    static TMTMainActivity start(String... permissions) {
        Host.freshProcess();
        Host.device();
        recorded = 0;
        LocalBroadcastManager.getInstance(ctx()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recorded++;
            }
        }, new IntentFilter("com.garlenix.android.tmt.GPS_LOCATION"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        main = Host.start();
        return main.get();
    }

    /** Sign-in and live sharing on, as remote config would say, and the sharing server stand-in the app's server. */
    static void sharingOn() throws IOException {
        setSharing(true);
        server = new RttSharingServer();
        serverUrl = server.start();
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putString("rtt_server_url", serverUrl).commit();
    }

    private static void setSharing(boolean on) {
        Map<String, Object> values = new HashMap<>();
        values.put(ctx().getString(R.string.app_rc_enable_signin), on);
        values.put(ctx().getString(R.string.app_rc_onlineSharingEnabled), on);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    static void stop() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        setSharing(false);
        FirebaseAuth.getInstance().signOut();
    }

    /** What the server stand-in answers to GET path; null when it has nothing there. */
    static String get(String path) {
        try (InputStream in = new URL(serverUrl + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A share stored at the server stand-in, as the app stores one. */
    static void postShare(String token, String userId, long createdAt) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + "tokens").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"shareToken\":\"" + token + "\",\"userId\":\"" + userId + "\",\"createdAt\":" + createdAt
                + ",\"shareType\":\"SHARED_TRACK\",\"sharingStatus\":\"SHARING_FINISHED\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(201, c.getResponseCode());
    }

    /** Fix i of a walk north, 5 s apart, good enough to be recorded. */
    static Location fix(int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.1 + i * 0.0002);
        l.setLongitude(11.5);
        l.setAltitude(500 + i);
        l.setAccuracy(5);
        l.setSpeed(4.4f);
        l.setTime(T0 + i * 5000L);
        return l;
    }

    /** The GPS delivers this fix a while after the last one. */
    static void feed(Location l) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Fixes from..to-1 fed, each waited for until the service has stored it and told the screen. */
    static void record(int from, int to) {
        for (int i = from; i < to; i++) {
            int before = recorded;
            feed(fix(i));
            waitFor(() -> recorded > before);
        }
    }

    /** A finished trip stored through the model classes and shown as the current track, as after a stop and save. */
    static long finishedTrip() {
        Track trip = new Track(ctx());
        trip.setTitle("Morning walk");
        long id = Track.store(trip, ctx()).getId();
        Track started = Track.build(id, ctx());
        started.trackingStarted(false);
        started.update();
        for (int i = -40; i < -28; i++) {
            Track current = Track.build(id, ctx());
            current.addTrackLocation(new TrackerLocation(fix(i), id));
            current.update();
        }
        Track done = Track.build(id, ctx());
        done.trackingStopped();
        done.update();
        TrackerStateManager state = new TrackerStateManager(ctx());
        state.saveCurrentTrackedId(id);
        state.saveTrackingStatus(1002);
        state.setShowTrack(true);
        return id;
    }

    static Track track() {
        return Track.build(new TrackerStateManager(ctx()).getCurrentTrackId(), ctx());
    }

    /** Idles the main looper until the condition holds (work of the service's executor and AsyncTasks included). */
    static void waitFor(BooleanSupplier condition) {
        Host.await(condition);
    }

    /** The newest dialog on screen. */
    static AlertDialog dialog() {
        Host.idle();
        AlertDialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                shown = (AlertDialog) d;
            }
        }
        return shown;
    }

    /** The dialog's positive button pressed (the dialog hands the click on through the main looper). */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** What the tracker's map holds. */
    static StandInMap map(TMTMainActivity a) {
        Fragment tracker = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tracker.getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        Host.idle();
        return StandInMap.of(map[0]);
    }

    /** The points of the lines on the map. */
    static List<LatLng> path(StandInMap map) {
        List<LatLng> points = new ArrayList<>();
        for (Polyline line : map.polylines()) {
            points.addAll(line.getPoints());
        }
        return points;
    }

    static LatLng latLng(Location l) {
        return new LatLng(l.getLatitude(), l.getLongitude());
    }
}
