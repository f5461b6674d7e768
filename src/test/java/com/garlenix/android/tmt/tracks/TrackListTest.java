/*
 * Checks the track list reached through the main screen's drawer. It covers the list order and
 * sort spinner, the empty-list message, and row checkboxes that start an action mode with select,
 * deselect, cancel, delete and map items. It also checks what deleting removes from the content
 * provider and from disk. Tracks are stored first with Trips.store at creation times 100,000 s
 * apart, so their order is known. Each UI action is followed by idling the main looper, or by
 * Trips.settle where the action mode bar animates, before rows, mode bar or database are read.
 */
package com.garlenix.android.tmt.tracks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.MapsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.content.contract.SegmentContract;
import com.garlenix.android.tmt.content.contract.TrackContract;
import com.garlenix.android.tmt.content.contract.TrackStatisticsContract;
import com.garlenix.android.tmt.content.contract.TrackerLocationContract;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackListTest {
    /**
     * Reads the title of each laid-out row, top to bottom, so the result is the on-screen order.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.view_track_item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsNewestFirstAndSortsByTitleAndActivity() {
        // Creation times step by 100,000,000 ms and activities are 2, 3 and 1, so creation order,
        // title order and activity order all differ.
        Trips.store("beta", 1_600_000_000_000L, 2, 3);
        Trips.store("Alpha", 1_600_100_000_000L, 3, 3);
        Trips.store("gamma", 1_600_200_000_000L, 1, 3);
        TMTMainActivity main = Host.start().get();
        View tracks = Trips.openTrackList(main).getView();
        RecyclerView list = tracks.findViewById(R.id.tracks_list);
        // Newest first: gamma was created last, then Alpha, then beta.
        assertEquals(List.of("gamma", "Alpha", "beta"), titles(list));

        Spinner sort = main.getToolbar().findViewById(R.id.toolbar_spinner);
        // Spinner position 1 sorts by title: Alpha, beta, gamma.
        sort.setSelection(1);
        Host.idle();
        assertEquals(List.of("Alpha", "beta", "gamma"), titles(list));
        // Position 2 sorts by activity, ascending: gamma (1), beta (2), Alpha (3).
        sort.setSelection(2);
        Host.idle();
        assertEquals(List.of("gamma", "beta", "Alpha"), titles(list));
    }

    @Test
    public void showsNoTracksText() {
        TMTMainActivity main = Host.start().get();
        TextView msg = Trips.openTrackList(main).getView().findViewById(R.id.msgTxtView);
        // With nothing stored, the message view is shown with the no-tracks text.
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals(main.getString(R.string.tracklist_no_tracks_available), msg.getText().toString());
    }

    private static void tick(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.checkBoxTrack).performClick();
        // Idles a full second rather than just once, so the action mode bar's fade ends before its
        // title or menu is read.
        Trips.settle();
    }

    private static int rows(Uri uri) {
        // Queries every row and column at the URI; try-with-resources closes the cursor after
        // counting.
        try (Cursor c = Trips.ctx().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void selectsInActionModeAndDeletesTracksWithTheirData() {
        // Location counts 4, 5 and 6 let the count left after deletion tell whose locations
        // remain.
        Trips.store("kept", 1_600_000_000_000L, 0, 4);
        long first = Trips.store("first", 1_600_100_000_000L, 0, 5);
        Trips.store("second", 1_600_200_000_000L, 0, 6);
        // The photos folder of a track about to be deleted, checked to be gone at the end.
        File photos = TrackMyTrip.getTrackPhotosFolder(first);
        TMTMainActivity main = Host.start().get();
        RecyclerView list = Trips.openTrackList(main).getView().findViewById(R.id.tracks_list);

        // Newest first, the rows are second (0), first (1), kept (2).
        tick(list, 0);
        // The mode bar title is the selection count, a space and the select text, e.g. "1 " then
        // that text.
        assertEquals("1 " + main.getString(R.string.actionmode_text_select), Trips.modeBar(main).getTitle().toString());
        Trips.pick(main, R.id.actionmode_select_all);
        assertEquals("3 " + main.getString(R.string.actionmode_text_select), Trips.modeBar(main).getTitle().toString());
        Trips.pick(main, R.id.actionmode_deselect_all);
        // Deselecting all ends the action mode, so no bar is visible.
        assertNull(Trips.modeBar(main));
        tick(list, 1);
        Trips.pick(main, R.id.actionmode_cancel);
        assertNull(Trips.modeBar(main));
        // Cancel ends the mode and clears the box that was ticked.
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBoxTrack)).isChecked());

        tick(list, 0);
        // Ticks second and first, leaving kept.
        tick(list, 1);
        Trips.pick(main, R.id.actionmode_delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.deleteContentCheckbox)).setChecked(true);
        // With the delete-content box checked, the asserts below expect the photos folder gone as
        // well as the rows.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the list holds a single row.
        Trips.await(() -> list.getChildCount() == 1);

        assertEquals(List.of("kept"), titles(list));
        assertNull(Trips.modeBar(main));
        assertEquals(1, rows(TrackContract.TrackEntry.CONTENT_URI));
        // Of the 15 stored locations only kept's 4 remain; one segment and one statistics row are
        // left with the one remaining track.
        assertEquals(4, rows(TrackerLocationContract.TrackerLocationEntry.CONTENT_URI));
        assertEquals(1, rows(SegmentContract.SegmentEntry.CONTENT_URI));
        assertEquals(1, rows(TrackStatisticsContract.TrackStatisticsEntry.CONTENT_URI));
        assertFalse(photos.exists());
    }

    @Test
    public void showsSelectedTracksOnOneMap() {
        // Newest first, the rows will be other (0), second (1), first (2).
        long first = Trips.store("first", 1_600_000_000_000L, 0, 5);
        long second = Trips.store("second", 1_600_100_000_000L, 0, 5);
        Trips.store("other", 1_600_200_000_000L, 0, 5);
        TMTMainActivity main = Host.start().get();
        RecyclerView list = Trips.openTrackList(main).getView().findViewById(R.id.tracks_list);
        tick(list, 1);
        // Ticks second and first.
        tick(list, 2);
        Trips.pick(main, R.id.actionmode_map);

        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // Ids are passed in row order, second before first.
        assertArrayEquals(new long[] {second, first}, map.getLongArrayExtra(MapsActivity.TRACK_ID_LIST_KEY));
        assertNull(Trips.modeBar(main));

        // The captured intent starts MapsActivity here, as the main screen would have.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        // One-element array so the lambda can hand the map out.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        // each track: its line and the highlight on it
        Trips.await(() -> googleMap[0] != null && StandInMap.of(googleMap[0]).polylines().size() == 4);
    }
}
