/*
 * Drives the tracker screen of TMTMainActivity by clicking its action buttons. Fixes are fed
 * through Tmt.record and Tmt.feed, and results are checked on tracks reloaded from storage, on
 * TrackerStateManager, and on the map the activity draws. Saves, uploads and photo results finish
 * asynchronously, so they are awaited with Tmt.waitFor rather than asserted at once. tearDown runs
 * Tmt.stop after every test.
 */
package com.garlenix.android.tmt.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.RTTSharingActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.standin.gms.StandInMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Recording a trip from the tracker screen, with the GPS played through Robolectric's LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    @After
    public void tearDown() {
        Tmt.stop();
    }

    /** Create and start, record, pause (a fix then is not kept), resume (a new segment), stop, name and save;
     *  a trip of too few fixes is discarded. */
    @Test
    public void recordsPausesResumesAndSavesATrip() {
        TMTMainActivity a = Tmt.start();
        a.findViewById(R.id.action_button_create).performClick();
        Tmt.record(0, 6);
        a.findViewById(R.id.action_button_pause_recording).performClick();
        // 1003 is the status the test expects for the track while it is paused.
        assertEquals(1003, Tmt.track().getStatus());
        Tmt.feed(Tmt.fix(6));
        a.findViewById(R.id.action_button_start_recording).performClick();
        Tmt.record(7, 12);

        Track trip = Tmt.track();
        // Eleven matches six fixes before the pause and five after it, with fix 6, fed during the
        // pause, left out.
        assertEquals(11, trip.getTrackedLocationsCnt());
        assertEquals(11, trip.getTrackStatistics().getLocationCnt());
        // Resuming opened a second segment, and fix 11 is the last point drawn on the map path.
        assertEquals(2, trip.getSegmentCnt());
        assertTrue(Tmt.path(Tmt.map(a)).contains(Tmt.latLng(Tmt.fix(11))));

        a.findViewById(R.id.action_button_stop_recording).performClick();
        // Stopping asks for a confirmation first; the naming dialog comes after it.
        Tmt.confirm(Tmt.dialog());
        AlertDialog naming = Tmt.dialog();
        ((EditText) naming.findViewById(R.id.editdetailsinfo_item_title)).setText("Lake loop");
        Tmt.confirm(naming);
        // The rename is saved in the background, so the test waits for the stored title before
        // checking status 1002.
        Tmt.waitFor(() -> "Lake loop".equals(Track.build(trip.getId(), Tmt.ctx()).getTitle()));
        assertEquals(1002, Track.build(trip.getId(), Tmt.ctx()).getStatus());

        a.findViewById(R.id.action_button_create).performClick();
        // Only two fixes: too few, so the track is deleted, build returns null, and the current
        // track id falls back to 0.
        Tmt.record(20, 22);
        long shortTrip = Tmt.track().getId();
        a.findViewById(R.id.action_button_stop_recording).performClick();
        Tmt.confirm(Tmt.dialog());
        Tmt.waitFor(() -> Track.build(shortTrip, Tmt.ctx()) == null);
        assertEquals(0, new TrackerStateManager(Tmt.ctx()).getCurrentTrackId());
    }

    /** POIs set while recording, one plain and one with a camera photo: waypoints, their locations and the photo stored, markers on the map. */
    @Test
    public void setsPoisWhileRecording() throws Exception {
        // The camera permission is granted up front so the POI dialog's camera option can start a
        // capture.
        TMTMainActivity a = Tmt.start(Manifest.permission.CAMERA);
        a.findViewById(R.id.action_button_create).performClick();
        Tmt.record(0, 2);
        a.findViewById(R.id.action_button_setpoi).performClick();
        AlertDialog poi = Tmt.dialog();
        ((EditText) poi.findViewById(R.id.waypointdialog_item_title)).setText("Bridge");
        ((EditText) poi.findViewById(R.id.waypointdialog_item_description)).setText("old stone bridge");
        Tmt.confirm(poi);

        a.findViewById(R.id.action_button_setpoi).performClick();
        poi = Tmt.dialog();
        ((EditText) poi.findViewById(R.id.waypointdialog_item_title)).setText("Chapel");
        ((RadioButton) poi.findViewById(R.id.radioBtn_cameracapture)).setChecked(true);
        Tmt.confirm(poi);
        // The capture is started for a result. The test writes an 8 by 8 JPEG into the only file
        // already in the track's photo folder, then reports RESULT_OK.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = TrackMyTrip.getTrackPhotosFolder(Tmt.track().getId()).listFiles()[0];
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);

        // The wait covers both the second waypoint and its photo path, which is attached only
        // after the capture result.
        Tmt.waitFor(() -> Tmt.track().getWaypoints().size() == 2 && Tmt.track().getWaypoints().get(1).getContentPath() != null);
        List<WayPoint> pois = Tmt.track().getWaypoints();
        assertEquals("Bridge", pois.get(0).getTitle());
        assertEquals("old stone bridge", pois.get(0).getDescription());
        // The first POI takes the latest fix, fix 1, compared within 1e-9 degrees.
        assertEquals(Tmt.fix(1).getLatitude(), pois.get(0).getLocation().toLocation().getLatitude(), 1e-9);
        assertEquals("Chapel", pois.get(1).getTitle());
        assertEquals(photo.getAbsolutePath(), pois.get(1).getContentPath());
        StandInMap map = Tmt.map(a);
        assertTrue(map.markers().stream().anyMatch(m -> "Bridge".equals(m.getTitle())));
        assertTrue(map.markers().stream().anyMatch(m -> "Chapel".equals(m.getTitle())));
    }

    /** A finished trip on the map is cleaned away (menu_clean); the map goes to the current location; quick camera. */
    @Test
    public void cleansTheMapGoesToTheCurrentLocationAndOpensTheCamera() {
        // The finished trip is stored before the activity starts, so the map has a polyline to
        // clean once it loads.
        Tmt.finishedTrip();
        new TrackerStateManager(Tmt.ctx()).setQuickCameraAccess(true); // the setting on, as the settings screen stores it
        TMTMainActivity a = Tmt.start(Manifest.permission.CAMERA);
        StandInMap map = Tmt.map(a);
        Tmt.waitFor(() -> !map.polylines().isEmpty());
        assertTrue(a.getToolbar().getMenu().findItem(R.id.menu_clean).isVisible());
        // Cleaning must empty the map's polylines and reset the current track id to 0.
        a.getToolbar().getMenu().performIdentifierAction(R.id.menu_clean, 0);
        assertTrue(map.polylines().isEmpty());
        assertEquals(0, new TrackerStateManager(Tmt.ctx()).getCurrentTrackId());

        Location here = Tmt.fix(30);
        // Fix 30 becomes the current location; the center button must move the camera target to
        // it.
        Tmt.feed(here);
        a.findViewById(R.id.action_button_center).performClick();
        Host.idle();
        assertEquals(Tmt.latLng(here), map.cameraTarget());

        // The camera button is shown only because the quick-camera setting was stored before the
        // start.
        assertTrue(a.findViewById(R.id.action_button_camera).isShown());
        a.findViewById(R.id.action_button_camera).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(a).getNextStartedActivity().getAction());
    }

    /** The share button opens RTTSharingActivity, for the location while not recording and for the track while
     *  recording; a track share started there publishes the recorded fixes to the sharing server. */
    @Test
    public void sharesTheRecordedTrackLive() throws Exception {
        Tmt.sharingOn();
        FirebaseAuth.getInstance().signInWithEmail("walker@example.com");
        TMTMainActivity a = Tmt.start();
        a.findViewById(R.id.action_button_rtt).performClick();
        // With nothing recording, the share button asks for a location share.
        assertEquals("com.garlenix.android.tmt.RTT_ACTION_SHARE_LOCATION", shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        a.findViewById(R.id.action_button_create).performClick();
        Tmt.record(0, 1);
        a.findViewById(R.id.action_button_rtt).performClick();
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RTTSharingActivity.ACTION_SHARE_TRACK, share.getAction());
        // The sharing activity is built from the captured intent and its control button starts the
        // share. Returning RESULT_OK to the main screen lets it store the share token read below.
        Robolectric.buildActivity(RTTSharingActivity.class, share).setup().get().findViewById(R.id.fab_rtt_ctrl).performClick();
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        String token = new TrackerStateManager(Tmt.ctx()).getRttSharedToken().getShareToken();

        Tmt.record(1, 4);
        // Tmt.record(1, 4) adds three fixes after the share began, so the test waits until the
        // token's location list holds 3 entries.
        Tmt.waitFor(() -> JsonParser.parseString(Tmt.get("tokens/" + token + "/locations")).getAsJsonArray().size() == 3);
    }
}
