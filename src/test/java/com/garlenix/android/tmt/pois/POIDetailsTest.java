/*
 * Robolectric tests of the POI details screen, reached the way a user would: a POI is stored
 * through Pois, the POI list is opened and its row clicked. The first test walks one POI through
 * display, the map tab's marker, the edit dialog and deletion, checking the views and the stored
 * WayPoint after each step. The second finds the altitude row among the stat cards and checks that
 * it is labelled in metres.
 */
package com.garlenix.android.tmt.pois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.fragment.MapPagerFragment;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The tall screen lets the details card list lay out more rows at once, and the tests only look
 * among laid-out views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class POIDetailsTest {
    @Test
    public void showsEditsMapsAndDeletesAPOI() throws Exception {
        // An 8 x 8 JPEG in the image folder, attached below as the POI's photo.
        File photo = Pois.jpeg(new File(TrackMyTrip.getImageFolder(Pois.ctx()), "hut.jpg"), 8, 8);
        // Title, latitude 47.5, time 1000, altitude 0 and the photo.
        WayPoint hut = Pois.store("Hut", 47.5, 1000, 0, photo);
        hut.setDescription("Lunch stop");
        hut.setAddress("Alpweg 1");
        // Description and address are set after store has inserted the POI, so they need this
        // extra update.
        hut.update();

        DetailsActivity d = Pois.openDetails("Hut");
        // Waits, idling the looper and background tasks, until the photo view has been added.
        Pois.until(() -> d.findViewById(R.id.stats_poi_image) != null);

        assertEquals("Hut", ((TextView) d.findViewById(R.id.trackTitle)).getText().toString());
        assertEquals("Lunch stop", ((TextView) d.findViewById(R.id.stats_value_description)).getText().toString());
        assertEquals("Alpweg 1", ((TextView) d.findViewById(R.id.stats_address_line_1)).getText().toString());
        // Only the digits are checked, since the exact latitude format is left open.
        assertTrue(((TextView) d.findViewById(R.id.stats_value_lat)).getText().toString().contains("47"));
        assertNotNull(d.findViewById(R.id.stats_poi_image));

        ((ViewPager) d.findViewById(R.id.viewPager)).setCurrentItem(1);
        Host.idle();
        // The map tab's fragment is found by type among the activity's fragments; get() throws if
        // there is none.
        Fragment mapTab = d.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MapPagerFragment).findFirst().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.google_trackmap)).getMapAsync(m -> map[0] = m);
        // The map and its markers can arrive separately, so the wait covers both.
        Pois.until(() -> map[0] != null && !StandInMap.of(map[0]).markers().isEmpty());
        Marker marker = StandInMap.of(map[0]).markers().get(0);
        assertEquals("Hut", marker.getTitle());
        assertEquals(47.5, marker.getPosition().latitude, 1e-6);

        ((ViewPager) d.findViewById(R.id.viewPager)).setCurrentItem(0);
        Host.idle();
        // The button on the first tab opens the edit dialog filled from the POI.
        d.findViewById(R.id.fabFragment).performClick();
        Host.idle();
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editdetailsinfo_item_title)).setText("Upper hut");
        ((EditText) edit.findViewById(R.id.editdetailsinfo_item_description)).setText("Dinner");
        ((EditText) edit.findViewById(R.id.editdetailsinfo_poiAddress)).setText("Bergweg 2");
        // Saving runs asynchronously; the wait watches the description view so the checks run
        // after the new values reach the screen.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pois.until(() -> "Dinner".equals(((TextView) d.findViewById(R.id.stats_value_description)).getText().toString()));
        // Rebuilt from storage by id, which proves the edits were written and not only shown.
        WayPoint saved = WayPoint.build(hut.getId(), d);
        assertEquals("Upper hut", saved.getTitle());
        assertEquals("Dinner", saved.getDescription());
        assertEquals("Bergweg 2", saved.getAddress());
        assertEquals("Upper hut", ((TextView) d.findViewById(R.id.trackTitle)).getText().toString());
        assertEquals("Bergweg 2", ((TextView) d.findViewById(R.id.stats_address_line_1)).getText().toString());

        // Deleting asks for confirmation first; confirming finishes the activity and removes the
        // stored POI, so build returns null.
        shadowOf(d).clickMenuItem(R.id.poidetails_menu_delete_poi);
        Host.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(d.isFinishing());
        assertNull(WayPoint.build(hut.getId(), d));
    }

    /** 1500 m is shown in metres, not with the distance unit (km). */
    @Test
    public void labelsTheAltitudeWithTheAltitudeUnit() throws Exception {
        // Altitude 1500 with no photo; the row must read "1,500" with its thousands grouped.
        Pois.store("Summit", 47.5, 1000, 1500, null);
        DetailsActivity d = Pois.openDetails("Summit");
        Pois.until(() -> d.findViewById(R.id.stats_value_lat) != null);
        RecyclerView cards = d.findViewById(R.id.cardList);
        String altitude = d.getString(R.string.view_poi_item_altitude);
        View row = null;
        // Keeps the last card whose label is the altitude label; with no match row stays null and
        // the assertions below fail.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView label = cards.getChildAt(i).findViewById(R.id.stats_label);
            if (altitude.equals(label.getText().toString())) {
                row = cards.getChildAt(i);
            }
        }
        assertEquals("1,500", ((TextView) row.findViewById(R.id.stats_value)).getText().toString());
        assertEquals("m", ((TextView) row.findViewById(R.id.stats_unit)).getText().toString());
    }
}
