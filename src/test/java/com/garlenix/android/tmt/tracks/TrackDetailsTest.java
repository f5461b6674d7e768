/*
 * Drives the track details screen under Robolectric. Each test stores a track with Trips.store,
 * opens it from the track list with Trips.openDetails, then works the screen's toolbar menu, FAB
 * and dialogs. It checks both the views and what Track.build reads back from the database. cards
 * and number turn the statistics tab into labelled strings and parse numbers from them. After each
 * UI action the main looper is idled (Host.idle, Trips.await) so dialogs, menus and loads finish
 * before the asserts run.
 */
package com.garlenix.android.tmt.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackDetailsTest {
    /** The statistics cards as "card label/key" to "value unit", scrolled through. */
    private static Map<String, String> cards(RecyclerView cards) {
        // Keys look like "Speed/Max."; a card seen again after a later scroll just overwrites its
        // entry with the same text.
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Only rows near the visible area are laid out, so each position is scrolled to and
            // the looper idled before the children are read.
            cards.scrollToPosition(i);
            Host.idle();
            for (int c = 0; c < cards.getChildCount(); c++) {
                TextView label = cards.getChildAt(c).findViewById(R.id.card_label);
                for (int side : new int[] {R.id.leftKeyValContainer, R.id.rightKeyValContainer}) {
                    // Children without a card_label are skipped; a card can hold a left and a
                    // right key/value pair, each kept as its own entry.
                    View kv = label == null ? null : cards.getChildAt(c).findViewById(side);
                    if (kv != null) {
                        // trim drops the trailing space when the unit text is empty, so a duration
                        // reads "0:06:30" rather than "0:06:30 ".
                        values.put(label.getText() + "/" + ((TextView) kv.findViewById(R.id.stats_label)).getText(),
                                (((TextView) kv.findViewById(R.id.stats_value)).getText() + " "
                                        + ((TextView) kv.findViewById(R.id.stats_unit)).getText()).trim());
                    }
                }
            }
        }
        return values;
    }

    private static double number(String valueAndUnit, String unit) {
        assertTrue(valueAndUnit, valueAndUnit.endsWith(" " + unit));
        // Strips " unit" and grouping commas: "1,640.4 ft" with unit "ft" keeps the first 10 − 2 −
        // 1 = 7 characters, "1,640.4", and parses 1640.4.
        return Double.parseDouble(valueAndUnit.substring(0, valueAndUnit.length() - unit.length() - 1).replace(",", ""));
    }

    @Test
    public void showsStatisticsInChosenUnitsEditsRecalculatesAndDeletes() {
        // Units setting 1, under which the asserts below expect miles, mph and feet.
        new TrackerStateManager(Trips.ctx()).setUnits(1);
        // 40 locations 10 s apart give 39 intervals, so 390 s from first to last.
        long id = Trips.store("Hill run", 1_600_000_000_000L, 0, 40);
        List<Location> fixes = Track.build(id, Trips.ctx()).getTrackLocations();
        // The expected distance is summed pairwise over consecutive stored locations, so it
        // follows whatever coordinates were stored rather than a fixed number.
        float meters = 0;
        for (int i = 0; i + 1 < fixes.size(); i++) {
            meters += fixes.get(i).distanceTo(fixes.get(i + 1));
        }
        DetailsActivity details = Trips.openDetails(Host.start().get(), 0).get();
        Toolbar toolbar = details.findViewById(R.id.extended_toolbar);
        assertEquals("Hill run", toolbar.getTitle().toString());

        Map<String, String> stats = cards(Trips.statistics(details));
        // 390 s is 0:06:30; moving time equals it here, as every location is set at 6 m/s and lies
        // away from the one before.
        assertEquals("0:06:30", stats.get("Duration and rest time/Duration"));
        assertEquals("0:06:30", stats.get("Moving time and distance/Moving"));
        assertEquals(meters / 1609.344, number(stats.get("Moving time and distance/Distance"), "mi"), 0.01);
        // Maximum speed is the stored 6 m/s: 6 × 3600 / 1609.344 ≈ 13.42 mph.
        assertEquals(6 * 3600 / 1609.344, number(stats.get("Speed/Max."), "mph"), 0.01);
        // Average speed is the summed distance over the 390 s moving time, converted to mph.
        assertEquals(meters / 390 * 3600 / 1609.344, number(stats.get("Speed/Avg."), "mph"), 0.01);
        // Lowest elevation is the first location's 500 m, 500 / 0.3048 ≈ 1640.4 ft, accepted
        // within 1 ft.
        assertEquals(500 / 0.3048, number(stats.get("Lowest and highest elevation/Min."), "ft"), 1);
        // Altitude climbs 3 m per location, so any positive gain passes.
        assertTrue(number(stats.get("Elevation gain and loss/Gain"), "ft") > 0);

        // edit: the FAB's dialog, stored on save
        details.findViewById(R.id.fabFragment).performClick();
        // Idles so the FAB's dialog is shown before getLatestDialog picks it up.
        Host.idle();
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editdetailsinfo_item_title)).setText("Hill run 2");
        ((EditText) edit.findViewById(R.id.editdetailsinfo_item_description)).setText("windy");
        ((Spinner) edit.findViewById(R.id.trackActivitySpinner)).setSelection(3);
        // The spinner's new selection only reaches its listener once the looper runs, so this idle
        // must come before the save click.
        Host.idle();
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Track stored = Track.build(id, Trips.ctx());
        assertEquals("Hill run 2", stored.getTitle());
        assertEquals("windy", stored.getDescription());
        // Spinner position 3 ends up stored as activity 3.
        assertEquals(3, stored.getActivity());
        // The open screen's toolbar shows the new title without being reopened.
        assertEquals("Hill run 2", toolbar.getTitle().toString());

        // recalculate: a fix stored after the statistics were, 100 s after the last one
        Location late = new Location(fixes.get(fixes.size() - 1));
        // The last location is at 390 s, so this one is at 490 s and the recalculated duration
        // reads "0:08:10".
        late.setTime(late.getTime() + 100_000);
        // Stored directly as a location of the track; the recalc menu item has to pick it up for
        // the duration to reach 0:08:10.
        TrackerLocation.insert(new TrackerLocation(late, id), Trips.ctx());
        Trips.menu(details, R.id.trackdetails_menu_recalc_stats);
        // Polls the cards: Trips.await idles the looper and re-reads them until the duration card
        // shows the new value.
        Trips.await(() -> "0:08:10".equals(cards(Trips.statistics(details)).get("Duration and rest time/Duration")));

        // delete from the details
        Trips.menu(details, R.id.trackdetails_menu_delete_track);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletion finishes the activity; await idles until isFinishing turns true.
        Trips.await(details::isFinishing);
        // Track.build yields null for the deleted id, and the screen hands RESULT_OK back to its
        // caller.
        assertNull(Track.build(id, Trips.ctx()));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void trackBeingRecordedIsNeitherDeletedNorClosed() {
        // The only stored track, so row 0 opens it.
        long id = Trips.store("Walk", 1_600_000_000_000L, 0, 5);
        DetailsActivity details = Trips.openDetails(Host.start().get(), 0).get();
        TrackerStateManager state = new TrackerStateManager(Trips.ctx());
        // After the screen is open, this id is saved as the current tracked one with tracking
        // status 1001, which the test's name calls the track being recorded.
        state.saveCurrentTrackedId(id);
        state.saveTrackingStatus(1001);
        // AsyncTasks now run on the calling thread, so any background work of the delete completes
        // inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Trips.menu(details, R.id.trackdetails_menu_delete_track);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The screen stays open and the track is still stored under its title.
        assertFalse(details.isFinishing());
        assertEquals("Walk", Track.build(id, Trips.ctx()).getTitle());
    }

    @Test
    public void resumedTrackDetailsLoadNoPoi() {
        Trips.store("Walk", 1_600_000_000_000L, 0, 5);
        ActivityController<DetailsActivity> details = Trips.openDetails(Host.start().get(), 0);
        List<Runnable> loads = new ArrayList<>();
        // Every AsyncTask submitted from here on is collected instead of run, so the list counts
        // what the resume starts.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // Pausing and resuming an already loaded screen must submit no task at all.
        details.pause().resume();
        Host.idle();
        assertEquals(0, loads.size());
    }
}
