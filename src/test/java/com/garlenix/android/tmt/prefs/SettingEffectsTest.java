/*
 * Robolectric tests that change settings through the settings screens, as a user would, and then
 * check the screens that read them: the tracks and POI lists and details, the tracker's map, the
 * optimization values stored in TrackerStateManager, and the debug switches. Each test starts the
 * main activity with Host.start and opens a settings screen by header position (0 general, 1
 * optimization, 3 debug). It then taps, picks or types rows through the Settings helpers, moves on
 * through the drawer, and waits with Host.idle or Settings.await because lists and maps fill
 * asynchronously. Any stored data, such as a track from Settings.storeTrack or a waypoint, is
 * written before the activity starts.
 */
package com.garlenix.android.tmt.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What each setting drives, grouped by the screens that show it. */
@RunWith(RobolectricTestRunner.class)
public class SettingEffectsTest {
    /**
     * Runs the drawer entry with menu id entry, waits until the RecyclerView with id list has laid
     * out at least one row, and returns the first row. Without the wait, getChildAt(0) would be
     * null while the list is still loading.
     */
    private static View drawer(TMTMainActivity main, int entry, int list) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        Host.idle();
        RecyclerView rows = main.findViewById(list);
        Settings.await(() -> rows.getChildCount() > 0);
        return rows.getChildAt(0);
    }

    /** Units, coordinate format, screen always on and upload: the lists and details screens follow them. */
    @Test
    public void listsAndDetailsFollowTheDisplaySettings() {
        // A stored track of six fixes for the tracks list and one waypoint at 47.5, 11.25 for the
        // POI list, both written before the activity starts so that its lists load them.
        Settings.storeTrack("trip", 6);
        Location l = new Location("gps");
        l.setLatitude(47.5);
        l.setLongitude(11.25);
        WayPoint.insert(new WayPoint(Settings.ctx(), l, 0), Settings.ctx());
        TMTMainActivity main = Host.start().get();

        PreferenceFragment general = Settings.screen(main, 0);
        // Item 1 of the units list makes the track distance below show in yards. Item 1 of the
        // coordinate format gives plain decimal degrees, as the latitude 47.5 on the details
        // screen shows.
        Settings.pick(general, "pref_general_units", 1);
        Settings.pick(general, "pref_general_geocoordformat", 1);
        // These taps switch keep-screen-on and upload on. The first is checked through the details
        // window's flags and the second through the track's context menu.
        Settings.tap(general, "pref_general_screen_always_on");
        Settings.tap(general, "pref_upload_locations");

        View track = drawer(main, R.id.drawer_tracks, R.id.tracks_list);
        // The six-fix track's length, formatted in the imperial unit picked above.
        assertEquals("327.72 yd", ((TextView) track.findViewById(R.id.view_track_item_distance)).getText().toString());
        track.performLongClick();
        Host.idle();
        // The long press opens a context menu dialog, and with upload on its last entry is the
        // upload action.
        ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(main.getString(R.string.ctx_upload), menu.getItem(menu.getCount() - 1).toString());

        // Clicking the first POI row starts DetailsActivity. Robolectric only records the intent,
        // so the activity is built from it by hand.
        drawer(main, R.id.drawer_pois, R.id.poi_list).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Settings.await(() -> details.findViewById(R.id.stats_value_lat) != null);
        assertEquals("47.5", ((TextView) details.findViewById(R.id.stats_value_lat)).getText().toString());
        // The screen-always-on setting shows as FLAG_KEEP_SCREEN_ON on the details window.
        assertTrue((details.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Away to the track list and back to the tracker, as a user returns from the settings: its map, drawn anew. */
    private static GoogleMap backToTracker(TMTMainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Switching to the tracks list and back replaces the tracker fragment, so its map is
        // created again and reads the settings changed in the meantime.
        nav.getMenu().performIdentifierAction(R.id.drawer_tracks, 0);
        Host.idle();
        nav.getMenu().performIdentifierAction(R.id.drawer_tracker, 0);
        Host.idle();
        Fragment tracker = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // getMapAsync delivers the map through a callback, so a one-element array carries it out
        // of the lambda and await idles until it arrives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tracker.getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        Settings.await(() -> map[0] != null);
        return map[0];
    }

    /** Track colour, width, start/stop markers, blue spot, quick camera and show path on the tracker. */
    @Test
    public void trackerFollowsTheMapSettings() {
        // Fine location is granted because turning on the map's my-location layer, asserted below,
        // requires it.
        shadowOf(Settings.ctx()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a finished recording, still shown on the tracker
        TrackerStateManager state = new TrackerStateManager(Settings.ctx());
        // The stored track is the current tracked id and show-track is on, so the tracker draws it
        // once started.
        state.saveCurrentTrackedId(Settings.storeTrack("trip", 6));
        state.setShowTrack(true);
        state.saveTrackingStatus(1002);
        TMTMainActivity main = Host.start().get();

        PreferenceFragment general = Settings.screen(main, 0);
        Settings.tap(general, "pref_track_color");
        // The colour row opens a picker dialog. Typing a hex value into its field and pressing OK
        // stores red, which is expected below as ARGB 0xFFFF0000 with full alpha.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.hex_val)).setText("#FF0000");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Settings.type(general, "pref_track_width", "12");
        // Three switch taps: start/stop markers go off (hence the empty marker list), the blue
        // spot goes on, and the camera button is shown.
        Settings.tap(general, "pref_general_show_start_stop_marker");
        Settings.tap(general, "pref_general_use_blue_spot");
        Settings.tap(general, "pref_general_quick_camera_access");

        GoogleMap map = backToTracker(main);
        // The polylines are drawn only after the track loads asynchronously, so the test waits for
        // at least one before checking every line's colour and width.
        Settings.await(() -> !StandInMap.of(map).polylines().isEmpty());
        for (Polyline line : StandInMap.of(map).polylines()) {
            assertEquals(0xFFFF0000, line.getColor());
            assertEquals(12f, line.getWidth(), 0f);
        }
        assertTrue(StandInMap.of(map).markers().isEmpty());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_button_camera).getVisibility());

        // Tapping show path turns the path off. Settle is used instead of await because nothing is
        // expected to appear, so the test just gives any drawing time to happen before checking
        // that the map has no lines.
        Settings.tap(Settings.screen(main, 0), "pref_general_show_path");
        StandInMap cleared = StandInMap.of(backToTracker(main));
        Settings.settle();
        assertTrue(cleared.polylines().isEmpty());
    }

    /** Track optimization: values above 0 are taken (in the display units), others refused with a toast. */
    @Test
    public void trackOptimizationTakesValuesAboveZero() {
        // Header position 1 is the track optimization screen.
        PreferenceFragment optimization = Settings.screen(Host.start().get(), 1);
        Settings.type(optimization, "pref_track_opt_tolerance", "5");
        Settings.type(optimization, "pref_track_opt_max_speed", "90");
        // A tolerance of 0 and a non-numeric speed are each refused with their own toast. The
        // earlier 5 and 90 stay in place, as the summaries and stored values below show.
        Settings.type(optimization, "pref_track_opt_tolerance", "0");
        assertEquals(Settings.ctx().getString(R.string.pref_track_opt_max_tolerance_value_error), ShadowToast.getTextOfLatestToast());
        Settings.type(optimization, "pref_track_opt_max_speed", "fast");
        assertEquals(Settings.ctx().getString(R.string.pref_track_opt_max_speed_value_error), ShadowToast.getTextOfLatestToast());

        assertEquals("Points closer than 5 m to the simplified path are dropped", optimization.findPreference("pref_track_opt_tolerance").getSummary());
        assertEquals("Points reached faster than 90 km/h are dropped", optimization.findPreference("pref_track_opt_max_speed").getSummary());
        TrackerStateManager state = new TrackerStateManager(Settings.ctx());
        assertEquals(5f, state.getReductionTolerance(), 1e-4f);
        // The speed is typed in km/h but stored in m/s: 90 / 3.6 = 25.
        assertEquals(25f, state.getMaxReasonableSpeed(), 1e-4f);
    }

    /**
     * The banner ad container inside the second row (index 1) of the general screen's list. The
     * debug test counts its children to see whether an ad view was added.
     */
    private static ViewGroup banner(PreferenceFragment general) {
        return ((ListView) general.getView().findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.prefsBannerAdLayout);
    }

    /** A debug build: the debug screen, its switches for ads (the settings' banner), test purchases and fused locations. */
    @Test
    public void debugBuildHasTheDebugSwitches() {
        // FLAG_DEBUGGABLE is set on the application info before the activity starts, so the
        // settings offer the Debug header at position 3.
        Settings.ctx().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        TMTMainActivity main = Host.start().get();
        // Before the show-ads switch is tapped the banner holds one view; afterwards a newly
        // opened general screen holds none.
        assertEquals(1, banner(Settings.screen(main, 0)).getChildCount());
        PreferenceFragment debug = Settings.screen(main, 3);
        assertEquals("Debug", ((Toolbar) debug.getActivity().findViewById(R.id.toolbarPrefs)).getTitle().toString());
        Settings.tap(debug, "pref_show_ads");
        Settings.tap(debug, "pref_test_purchases");
        Settings.tap(debug, "pref_fused_locations");

        assertEquals(0, banner(Settings.screen(main, 0)).getChildCount());
        TrackerStateManager state = new TrackerStateManager(Settings.ctx());
        assertTrue(state.getUseTestPurchases());
        assertTrue(state.useFusedLocations());
    }
}
