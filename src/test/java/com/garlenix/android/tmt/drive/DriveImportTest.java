/*
 * Tests the import of GPX tracks from Drive through the real screens. Drive is connected and two
 * GPX files are written into the app folder on the local Drive server. The tracks list's Import
 * dialog is set to the Drive source, and both files are checked in the file chooser. The chooser's
 * result is handed back to the main activity only when the test runs the returned step, so a test
 * can change Drive in between. Results are checked through the titles of stored tracks that carry
 * a Drive id.
 */
package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.content.contract.TrackContract.TrackEntry;
import com.garlenix.android.tmt.file.explorer.FileChooser;
import com.garlenix.android.tmt.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DriveImportTest extends DriveHost {
    /**
     * A GPX 1.1 template whose %s becomes the track name. It holds one track segment of three
     * points, 10 minutes apart, climbing from 1200 m to 1300 m.
     */
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<trk><name>%s</name><trkseg>"
            + "<trkpt lat=\"46.50\" lon=\"7.90\"><ele>1200</ele><time>2020-09-13T10:00:00Z</time></trkpt>"
            + "<trkpt lat=\"46.51\" lon=\"7.91\"><ele>1250</ele><time>2020-09-13T10:10:00Z</time></trkpt>"
            + "<trkpt lat=\"46.52\" lon=\"7.92\"><ele>1300</ele><time>2020-09-13T10:20:00Z</time></trkpt>"
            + "</trkseg></trk></gpx>";

    /** Tracks → Import → source Drive, GPX → the chooser lists the Drive files → two checked → Import. */
    @Test
    public void importsTwoTracksPickedInTheDriveChooser() throws Exception {
        // Running the step hands the chooser's result to the main activity, which starts
        // downloading and importing both files.
        pickBothInTheDriveChooser().run();

        // Waits for the count first, because the import runs in the background. The set comparison
        // then checks the names.
        await(() -> titles().size() == 2);
        assertEquals(Set.of("Alps", "Coast"), titles());
    }

    /** Two files picked, one of them gone from Drive before its download: the batch still ends. */
    @Test
    public void batchWithAFailedDownloadEnds() throws Exception {
        // The chooser has already listed and checked both files. Coast.gpx is deleted only now, so
        // its download fails after it was picked.
        Runnable chosen = pickBothInTheDriveChooser();
        new File(appFolder(), "Coast.gpx").delete();
        chosen.run();

        // The latest dialog right after the result is handed over is the import's progress dialog.
        // It hides only once the whole batch has ended, failed file included.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // Only Alps is stored, so the failed download adds no track.
        assertEquals(Set.of("Alps"), titles());
    }

    private File appFolder() {
        // The folder on the server named after the app label, inside the server's Drive folder.
        return new File(server.folder(), main.getString(R.string.app_label));
    }

    /**
     * Connected, two GPX files on Drive; Tracks → Import → source Drive, GPX → both checked in the chooser → Import.
     * The returned step hands the chooser's result back to the tracks list.
     */
    private Runnable pickBothInTheDriveChooser() throws Exception {
        // connect() runs first so that the app folder exists on the server before the files are
        // written into it.
        connect();
        for (String name : new String[] {"Alps", "Coast"}) {
            // Each file's track name is its own name, so "Alps.gpx" imports as the title Alps.
            Files.write(new File(appFolder(), name + ".gpx").toPath(), String.format(GPX, name).getBytes(StandardCharsets.UTF_8));
        }
        showTracks();
        shadowOf(main).clickMenuItem(R.id.importTrack);
        // Item 1 of the spinner is the Drive source. The positive button then confirms the source
        // and the GPX type.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.exportDestinationSpinner)).setSelection(1);
        Host.idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        // peek, not get, leaves the intent in the queue. receiveResult needs this same intent to
        // match the request it answers.
        Intent chooserIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, chooserIntent).setup().get();
        RecyclerView files = chooser.findViewById(R.id.file_list);
        // Waits until row 1 has a view holder, which means both files are listed and laid out
        // before the row count is checked.
        await(() -> files.getAdapter() != null && files.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, files.getAdapter().getItemCount());
        // The checkbox of each of the two rows is clicked, so both files are selected in the
        // chooser's action mode.
        for (int row = 0; row < 2; row++) {
            files.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.FileCheckbox).performClick();
        }
        clickMenuItem(chooser, R.id.actionmode_import);
        // The chooser's result intent is read when the step runs, so it carries both picked files.
        return () -> shadowOf(main).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    private Set<String> titles() {
        // Reads all stored tracks through the content provider, without a selection.
        List<Track> tracks = Track.buildTracksFromCursor(
                main.getContentResolver().query(TrackEntry.CONTENT_URI, null, null, null, null), main, false);
        Set<String> titles = new TreeSet<>();
        for (Track t : tracks) {
            // Only tracks linked to a Drive file count, so tracks stored any other way are left
            // out. A TreeSet drops duplicate titles.
            if (t.getDriveId() != null) {
                titles.add(t.getTitle());
            }
        }
        return titles;
    }
}
