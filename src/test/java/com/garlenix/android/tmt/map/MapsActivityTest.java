package com.garlenix.android.tmt.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.MapsActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Selected tracks shown on one map, and the map's layer choice. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Stores a titled track and marks it started, then adds five locations one at a time,
     * rebuilding the track by id and updating it after each. Every point is also appended to
     * points so a test can match the polyline. For lat 48.0 and lon 11.0 the latitudes run 48.000
     * to 48.004 in steps of 0.001, while the longitude alternates 11.00, 11.01.
     */
    private long storeTrack(double lat, double lon, List<LatLng> points) {
        Track t = new Track(ctx);
        t.setTitle("Track " + lat);
        long id = Track.store(t, ctx).getId();
        Track track = Track.build(id, ctx);
        track.trackingStarted(false);
        track.update();
        for (int i = 0; i < 5; i++) {
            Location l = new Location("gps");
            l.setLatitude(lat + i * 0.001);
            l.setLongitude(lon + (i % 2) * 0.01); // a zigzag, which the track optimization keeps
            // Points are 10 s apart from a fixed start, so i = 4 is 40 000 ms later than i = 0.
            l.setTime(1_600_000_000_000L + i * 10_000L);
            Track current = Track.build(id, ctx);
            current.addTrackLocation(new TrackerLocation(l, id));
            current.update();
            points.add(new LatLng(l.getLatitude(), l.getLongitude()));
        }
        return id;
    }

    private static StandInMap mapOf(MapsActivity activity) {
        // A one-element array lets the lambda hand the map out; the callback only runs once the
        // looper idles, hence Host.idle before reading it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.idle();
        return StandInMap.of(map[0]);
    }

    private static MapsActivity open(long... trackIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
        intent.putExtra(MapsActivity.TRACK_ID_LIST_KEY, trackIds);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** The stand-in map's polyline that holds exactly these points, or null. */
    private static Polyline lineWith(StandInMap map, List<LatLng> points) {
        for (Polyline p : map.polylines()) {
            // List equality needs the same points in the same order as storeTrack recorded them.
            if (p.getPoints().equals(points)) return p;
        }
        return null;
    }

    @Test
    public void selectedTracksAreDrawnAndFramed() throws InterruptedException {
        List<LatLng> first = new ArrayList<>(), second = new ArrayList<>();
        long id1 = storeTrack(48.0, 11.0, first);
        long id2 = storeTrack(48.1, 11.3, second);

        MapsActivity activity = open(id1, id2);
        StandInMap map = mapOf(activity);
        // The lines may only appear after asynchronous work, so this polls up to 200 times with 20
        // ms sleeps, about 4 s, idling the looper each round.
        for (int i = 0; i < 200 && (lineWith(map, first) == null || lineWith(map, second) == null); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        Polyline a = lineWith(map, first), b = lineWith(map, second);
        assertTrue(a != null && b != null);
        assertTrue(a.getColor() != b.getColor());
        // The camera must frame both tracks, here latitude 48.0 to 48.104 and longitude 11.0 to
        // 11.31.
        LatLngBounds bounds = map.cameraBounds();
        for (LatLng p : first) assertTrue(bounds.contains(p));
        for (LatLng p : second) assertTrue(bounds.contains(p));
    }

    @Test
    public void layerButtonSwitchesToOsmTilesAndBack() throws Exception {
        MapsActivity activity = open();
        StandInMap map = mapOf(activity);
        activity.findViewById(R.id.action_button_select_layers)
                .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        RadioGroup types = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group_maptype);

        // Radio id 4 is also the value stored as the map type, as the assertion below reads it
        // back.
        types.check(4);
        assertEquals(1, map.tileOverlays().size());
        // The provider puts the zoom first, so getTileUrl(1, 2, 3), with x 1, y 2 and zoom 3, ends
        // in 3/1/2.png.
        assertEquals("https://tile.openstreetmap.org/3/1/2.png",
                ((com.google.android.gms.maps.model.UrlTileProvider) map.tileProvider(map.tileOverlays().get(0)))
                        .getTileUrl(1, 2, 3).toString());
        assertEquals(4, new TrackerStateManager(activity).readMapType());

        // Going back to 0 must remove the overlay as well as set the normal map type.
        types.check(0);
        assertTrue(map.tileOverlays().isEmpty());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType());
        assertEquals(0, new TrackerStateManager(activity).readMapType());
    }
}
