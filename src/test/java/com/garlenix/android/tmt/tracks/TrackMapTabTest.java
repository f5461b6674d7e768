/*
 * Exercises the map tab of the track details screen. openMapTab stores a 40-location track, opens
 * its details, switches the pager to the map tab and waits for a polyline. It leaves the activity,
 * tab, GoogleMap and its StandInMap in fields that drawnPoints and info read. The tests then drive
 * the toolbar menu (track info, quality, layers), the FAB's POI pin and action mode, and marker
 * drag callbacks. They check drawn points, info texts, map type, the stored preference and stored
 * waypoints. Trips.store puts its locations on one straight line, so an optimized track needs
 * fewer points than the raw one.
 */
package com.garlenix.android.tmt.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.fragment.MapPagerFragment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackMapTabTest {
    /**
     * Set by openMapTab; drawsARoundTripOptimizedWithItsFarEnd sets only details and map.
     */
    private DetailsActivity details;
    private MapPagerFragment mapTab;
    private GoogleMap googleMap;
    private StandInMap map;

    /** A stored track's details, its map tab picked, the track drawn. */
    private long openMapTab() {
        // 40 locations, so the raw track draws 40 points.
        long id = Trips.store("Ridge", 1_600_000_000_000L, 0, 40);
        details = Trips.openDetails(Host.start().get(), 0).get();
        // the tab without the smooth scroll, which moves only as the pager is drawn
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        Host.idle();
        // The tab fragment exists only once the pager has made it, hence the idle above.
        mapTab = Trips.tab(details, MapPagerFragment.class);
        googleMap = Trips.map(mapTab, R.id.google_trackmap);
        map = StandInMap.of(googleMap);
        // Polls until the track's polyline is on the map.
        Trips.await(() -> !map.polylines().isEmpty());
        return id;
    }

    private int drawnPoints() {
        // Counts the points of the first polyline, which these tests take as the track line.
        return map.polylines().get(0).getPoints().size();
    }

    private String info(int id) {
        return ((TextView) mapTab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void drawsTrackOptimizedOrRawWithInfoAndLayers() {
        openMapTab();
        int optimized = drawnPoints();
        // Points on a straight line collapse when optimized, so fewer than the 40 raw points are
        // drawn.
        assertTrue(optimized < 40);

        Trips.menu(details, R.id.menu_track_info);
        assertEquals(View.VISIBLE, mapTab.getView().findViewById(R.id.mapInfoText).getVisibility());
        assertEquals(details.getString(R.string.optimized_track), info(R.id.trackQualityTitle));
        // The count text follows the drawn points, e.g. "40 locations shown" once raw.
        assertEquals(optimized + " locations shown", info(R.id.locationCnt));

        // The first quality pick switches the optimized track to raw, with no dialog.
        Trips.menu(details, R.id.menu_track_quality);
        assertEquals(40, drawnPoints());
        assertEquals(details.getString(R.string.raw_track), info(R.id.trackQualityTitle));
        assertEquals("40 locations shown", info(R.id.locationCnt));

        // Picked again while raw, it opens a dialog asking for an optimization tolerance.
        Trips.menu(details, R.id.menu_track_quality);
        AlertDialog optimization = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) optimization.findViewById(R.id.optimization_tolerance)).setText("5");
        ((CheckBox) optimization.findViewById(R.id.storePrefCB)).setChecked(true);
        // With the store box checked, the tolerance of 5 is also saved as a preference, read back
        // below.
        optimization.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Trips.await(() -> !map.polylines().isEmpty() && drawnPoints() < 40);
        assertEquals(details.getString(R.string.optimized_track), info(R.id.trackQualityTitle));
        assertEquals(5f, new TrackerStateManager(Trips.ctx()).getReductionTolerance(), 0.01);

        Trips.menu(details, R.id.menu_layers);
        // Item 1 of the layers dialog switches the map to satellite.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Host.idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType());
    }

    /** A round trip, back where it started, keeps its far end when drawn optimized. */
    @Test
    public void drawsARoundTripOptimizedWithItsFarEnd() {
        // 20 locations, from 0 to 190 s after creation.
        long id = Trips.store("Loop", 1_600_000_000_000L, 0, 20);
        Location home = Track.build(id, Trips.ctx()).getTrackLocations().get(0);
        // 1_600_003_600_000 − 1_600_000_000_000 = 3,600,000 ms, one hour after creation and well
        // after the last location.
        home.setTime(1_600_003_600_000L);
        Track loop = Track.build(id, Trips.ctx());
        // A copy of the first location is appended, so the track ends where it began.
        loop.addTrackLocation(new TrackerLocation(home, id));
        loop.update();
        details = Trips.openDetails(Host.start().get(), 0).get();
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        Host.idle();
        map = StandInMap.of(Trips.map(Trips.tab(details, MapPagerFragment.class), R.id.google_trackmap));
        Trips.await(() -> !map.polylines().isEmpty());
        // Out along a straight line and back reduces to 3 points: start, far end and return.
        assertEquals(3, drawnPoints());
    }

    @Test
    public void addsPoiAtThePinAndStoresDraggedPoi() {
        long id = openMapTab();
        // The FAB shows the POI pin over the map and starts an action mode.
        details.findViewById(R.id.fabFragment).performClick();
        // Lets the mode bar's animation end before its menu is picked.
        Trips.settle();
        assertEquals(View.VISIBLE, mapTab.getView().findViewById(R.id.poiImgView).getVisibility());
        Trips.pick(details, R.id.actionmode_setpoi);
        AlertDialog create = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.waypointdialog_item_title)).setText("Summit");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Trips.await(() -> !WayPoint.getWaypointByTrackId(id, Trips.ctx()).isEmpty());

        List<WayPoint> pois = WayPoint.getWaypointByTrackId(id, Trips.ctx());
        assertEquals(1, pois.size());
        assertEquals("Summit", pois.get(0).getTitle());
        LatLng stored = new LatLng(pois.get(0).getLocation().getLatitude(), pois.get(0).getLocation().getLongitude());
        // The stored POI lies inside the map's visible region, where the pin was shown.
        assertTrue(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(stored));

        Marker marker = null;
        // Finds the marker drawn for the new POI by its title.
        for (Marker m : map.markers()) {
            if ("Summit".equals(m.getTitle())) {
                marker = m;
            }
        }
        // Moves the marker 0.001° north and east.
        LatLng moved = new LatLng(stored.latitude + 0.001, stored.longitude + 0.001);
        marker.setPosition(moved);
        // Replays a drag through the listener the tab registered on the map: position set first,
        // then drag start and end.
        GoogleMap.OnMarkerDragListener drag = map.listener(GoogleMap.OnMarkerDragListener.class);
        drag.onMarkerDragStart(marker);
        drag.onMarkerDragEnd(marker);
        // Polls the stored waypoint until its latitude matches the moved position within 1e-9
        // degrees.
        Trips.await(() -> Math.abs(WayPoint.build(pois.get(0).getId(), Trips.ctx()).getLocation().getLatitude() - moved.latitude) < 1e-9);
        assertEquals(moved.longitude, WayPoint.build(pois.get(0).getId(), Trips.ctx()).getLocation().getLongitude(), 1e-9);
    }
}
