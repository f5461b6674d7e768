/*
 * Robolectric test of the POI list opened from the drawer. Three POIs differ in title case,
 * latitude and time, with the user placed at latitude 0. This gives a different order for each
 * sort choice. One row is then selected and deleted, and every stored trace of it is checked to be
 * gone, its photo file included.
 */
package com.garlenix.android.tmt.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.WayPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class POIListTest {
    @Test
    public void listsSortsSelectsAndDeletesPOIs() throws Exception {
        File photo = Pois.jpeg(new File(TrackMyTrip.getImageFolder(Pois.ctx()), "bravo.jpg"), 8, 8);
        // Times 1000, 3000 and 2000 put Bravo newest, then alpha, then Charlie, which is the first
        // order asserted.
        Pois.store("Charlie", 0.01, 1000, 0, null);
        Pois.store("alpha", 0.03, 2000, 0, null);
        WayPoint bravo = Pois.store("Bravo", 0.02, 3000, 0, photo);
        // With all longitudes 0, distance follows latitude: Charlie 0.01, Bravo 0.02, alpha 0.03.
        Pois.hereAt(0);

        TMTMainActivity a = Pois.openPOIs();
        assertEquals(Arrays.asList("Bravo", "alpha", "Charlie"), Pois.titles(a));

        Spinner sort = a.getToolbar().findViewById(R.id.toolbar_spinner);
        // Choice 1 is by title ignoring case, so alpha comes before Bravo.
        sort.setSelection(1);
        Host.idle();
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie"), Pois.titles(a));
        // Choice 2 is nearest first, by the latitudes above.
        sort.setSelection(2);
        Host.idle();
        assertEquals(Arrays.asList("Charlie", "Bravo", "alpha"), Pois.titles(a));

        // Ticking the checkbox starts the selection mode; its title counts the selected rows.
        Pois.row(a, "Bravo").findViewById(R.id.checkBoxPOI).performClick();
        Host.idle();
        ActionBarContextView modeBar = Pois.find(a.getWindow().getDecorView(), ActionBarContextView.class);
        assertEquals("1 " + a.getString(R.string.actionmode_text_select), modeBar.getTitle().toString());
        Pois.find(modeBar, ActionMenuView.class).getMenu().performIdentifierAction(R.id.actionmode_delete, 0);
        Host.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pois.until(() -> Pois.titles(a).size() == 2);

        assertEquals(Arrays.asList("Charlie", "alpha"), Pois.titles(a));
        // The deletion reaches the waypoint, its location record, its photo record and the photo
        // file.
        assertNull(WayPoint.build(bravo.getId(), a));
        assertNull(POILocation.build(bravo.getLocationId(), a));
        assertNull(Photo.findPhotoById(bravo.getContentId(), a));
        assertFalse(photo.exists());
    }
}
