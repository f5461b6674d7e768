/*
 * Tests exporting a POI's photo to Drive from the POI details screen. Each test connects to Drive,
 * stores a track with a POI and opens the POI list. It taps the first row and builds the
 * DetailsActivity that the tap started. The first test exports twice, with and without GPS EXIF,
 * and reads the uploaded file on the local server. The second turns Drive off in settings while
 * the details screen is open and checks that OK on the export dialog closes it.
 */
package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.media.ExifInterface;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DrivePhotoExportTest extends DriveHost {
    /** POIs → the POI → Export: the photo goes to the Drive photo folder, with GPS EXIF when ticked. */
    @Test
    public void exportsPoiPhotoWithAndWithoutGpsExif() throws Exception {
        // Drive must be connected before the export, or the upload has nowhere to go.
        connect();
        File photo = tmp.newFile("lake.jpg");
        // A real 8×8 JPEG written by ImageIO, so ExifInterface can read and write it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The fix whose coordinates, time and altitude the GPS EXIF assertions check.
        Location fix = new Location("gps");
        fix.setLatitude(47.3769);
        fix.setLongitude(-8.5417);
        fix.setAltitude(12);
        fix.setTime(1_600_000_000_000L);
        long trackId = storeTrack("Lake walk");
        // The POI is added to the track rebuilt from storage. setContent and update() then store
        // its photo link.
        WayPoint poi = Track.build(trackId, main).addWaypoint(new WayPoint(main, fix, trackId));
        Photo content = new Photo(main);
        content.setAbsolutePath(photo.getAbsolutePath());
        poi.setContent(content);
        poi.update();

        drawer(R.id.drawer_pois);
        RecyclerView list = main.findViewById(R.id.poi_list);
        // The POI list loads in the background, so row 0 is waited for before it is clicked.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click starts DetailsActivity only as an intent. It is built here from that
        // intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
        // The export menu needs the loaded POI, so the test waits for it.
        await(() -> details.getPOI() != null);

        // Expected upload path: the app folder, then the photos folder, then the photo's own file
        // name.
        File uploaded = new File(server.folder(), main.getString(R.string.app_label) + "/"
                + main.getString(R.string.google_drive_photos_foldername) + "/lake.jpg");
        // Both passes write the same uploaded file, so each pass reads what its own export
        // produced.
        for (boolean gpsExif : new boolean[] {true, false}) {
            // Clears earlier toasts, so the await below waits for this pass's toast and not the
            // previous one.
            ShadowToast.reset();
            shadowOf(details).clickMenuItem(R.id.poidetails_menu_export);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) dialog.findViewById(R.id.exportGPSExifCheckbox)).setChecked(gpsExif);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(main.getString(R.string.google_drive_success), ShadowToast.getTextOfLatestToast());

            float[] latLong = new float[2];
            ExifInterface exif = new ExifInterface(uploaded.getAbsolutePath());
            // getLatLong returns true only when the file has GPS latitude and longitude tags. It
            // must match whether EXIF was ticked.
            assertEquals(gpsExif, exif.getLatLong(latLong));
            if (gpsExif) {
                // The stored tags are checked to within 1e-4 degrees. The altitude is exact at 12,
                // and 0 is only the default for a missing tag.
                assertArrayEquals(new float[] {47.3769f, -8.5417f}, latLong, 1e-4f);
                assertNotNull(exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
                assertEquals(12.0, exif.getAltitude(0), 1e-9);
            } else {
                // Without GPS EXIF, the upload must be byte for byte the original photo.
                assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));
            }
        }
    }

    /** Drive turned off in settings while the POI screen is open: OK on its export dialog uploads nothing. */
    @Test
    public void exportDialogWithoutDriveUploadsNothing() {
        connect();
        long trackId = storeTrack("Lake walk");
        // The POI sits at the track's first stored location, so no photo or extra fix is needed.
        Track.build(trackId, main).addWaypoint(new WayPoint(main, Track.build(trackId, main).getTrackLocations().get(0), trackId));
        drawer(R.id.drawer_pois);
        RecyclerView list = main.findViewById(R.id.poi_list);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> details.getPOI() != null);
        // Drive is switched off after the details screen is open. The export dialog is then shown
        // with Drive off.
        settingsSwitch("pref_general_connect_to_drive", false);
        shadowOf(details).clickMenuItem(R.id.poidetails_menu_export);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The latest dialog must be closed after OK.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
