package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DriveExportTest extends DriveHost {
    /** Tracks list: both rows checked, Export, destination Drive and the format; once per format. */
    @Test
    public void exportsCheckedTracksInEachFormat() {
        connect();
        long[] ids = {storeTrack("Morning walk"), storeTrack("Evening run")};
        File appFolder = new File(server.folder(), main.getString(R.string.app_label));
        // After each format, the app folder must hold exactly two files with that extension, one
        // per track.
        List<String> formats = Exporter.getSupportedTrackFileTypes();
        for (String format : formats) {
            // The toast record is cleared so that the wait below stops on this format's toast, not
            // the previous one.
            ShadowToast.reset();
            exportChecked(format);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(main.getString(R.string.google_drive_success), ShadowToast.getTextOfLatestToast());
            // Locale.US keeps the lowercase extension independent of the device locale, so "GPX"
            // becomes ".gpx".
            String ext = "." + format.toLowerCase(Locale.US);
            assertEquals(2, appFolder.list((d, n) -> n.endsWith(ext)).length);
        }
        // each track holds the Drive id of its last upload (CSV)
        for (long id : ids) {
            Track track = Track.build(id, main);
            File stored = server.file(track.getDriveId());
            // The uploaded file's name begins with the track title with spaces replaced by
            // underscores, so "Morning walk" gives "Morning_walk".
            assertTrue(stored.getName().startsWith(track.getTitle().replace(' ', '_')));
            assertTrue(stored.getParentFile().equals(appFolder) && stored.getName().endsWith(".csv") && stored.length() > 0);
        }
    }

    /** The Drive server goes away after the connect: the upload's error is reported, no Drive id is stored. */
    @Test
    public void reportsAFailedUploadAsAnError() {
        connect();
        long id = storeTrack("Morning walk");
        // The server is stopped only after the connect succeeded, so only the upload itself can
        // fail.
        server.stop();
        exportChecked("GPX");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.google_drive_unknown_error), ShadowToast.getTextOfLatestToast());
        // After the failed upload the track must have no Drive id.
        assertNull(Track.build(id, main).getDriveId());
    }

    void exportChecked(String format) {
        RecyclerView list = showTracks();
        // Every row's checkbox is clicked once, which checks all tracks. A view holder must exist
        // for each position, so all rows have to be laid out in the list.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkBoxTrack).performClick();
        }
        clickMenuItem(main, R.id.actionmode_export);
        // The export dialog appears after background work, so the test waits until the latest
        // dialog holds the file-type spinner.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fileTypeSpinner) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.exportDestinationSpinner)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.fileTypeSpinner)).setSelection(Exporter.getSupportedTrackFileTypes().indexOf(format));
        // Idling lets the spinners' selection callbacks run before the positive button is pressed.
        Host.idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
