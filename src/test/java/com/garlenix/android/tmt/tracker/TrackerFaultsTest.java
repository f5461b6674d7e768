package com.garlenix.android.tmt.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.UnitsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tracker at its edges: restarts, close and stray fixes, statistics broadcasts, restored buttons, cancelled photos. */
@RunWith(RobolectricTestRunner.class)
public class TrackerFaultsTest {
    @After
    public void tearDown() {
        Tmt.stop();
    }

    /** After a restart, the finished track still shown is not taken for the recording one: the next trip leaves it stopped. */
    @Test
    public void nextTripAfterARestartLeavesTheFinishedTrackStopped() {
        long finished = Tmt.finishedTrip();
        TMTMainActivity a = Tmt.start();
        a.findViewById(R.id.action_button_create).performClick();
        Tmt.record(0, 1);
        assertNotEquals(finished, Tmt.track().getId());
        assertEquals(1002, Track.build(finished, Tmt.ctx()).getStatus());
    }

    /** A fix less than a second after the last one is recorded, not taken for an impossible speed. */
    @Test
    public void recordsAFixUnderASecondAfterTheLast() {
        TMTMainActivity a = Tmt.start();
        a.findViewById(R.id.action_button_create).performClick();
        Tmt.record(0, 1);
        Location next = Tmt.fix(0);
        next.setLatitude(next.getLatitude() + 0.00006);
        next.setTime(next.getTime() + 400);
        Tmt.feed(next);
        Tmt.waitFor(() -> Tmt.track().getTrackedLocationsCnt() == 2);
    }

    /** After three fixes far from a wrong first one, recording goes on from there instead of refusing every fix. */
    @Test
    public void recordsAgainAfterThreeJumpsFromTheLastFix() {
        TMTMainActivity a = Tmt.start();
        a.findViewById(R.id.action_button_create).performClick();
        Tmt.record(0, 1);
        for (int i = 1; i <= 3; i++) {
            Location far = Tmt.fix(i);
            far.setLatitude(far.getLatitude() + 1);
            Tmt.feed(far);
        }
        Tmt.waitFor(() -> Tmt.track().getTrackedLocationsCnt() > 1);
    }

    /** The statistics of the recorded fixes reach the sliding panel (a local broadcast, where the panel listens). */
    @Test
    public void recordedStatisticsReachTheSlidingPanel() {
        TMTMainActivity a = Tmt.start();
        a.findViewById(R.id.action_button_create).performClick();
        TextView distance = a.findViewById(R.id.distanceKeyValStat).findViewById(R.id.stats_value);
        String none = distance.getText().toString();
        Tmt.record(0, 3);
        assertNotEquals(none, distance.getText().toString());
    }

    /** A track created but not started is restored with its start and stop buttons, not with the create button. */
    @Test
    public void createdTrackKeepsItsButtonsAfterARestart() {
        new TrackerStateManager(Tmt.ctx()).saveCurrentTrackedId(Track.store(new Track(Tmt.ctx()), Tmt.ctx()).getId());
        TMTMainActivity a = Tmt.start();
        assertEquals(View.GONE, a.findViewById(R.id.action_button_create).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_button_stop_recording).getVisibility());
    }

    /** A POI set after a cancelled camera photo gets no photo (the cancelled one's file is not reused). */
    @Test
    public void poiAfterACancelledPhotoHasNoPhoto() {
        TMTMainActivity a = Tmt.start(Manifest.permission.CAMERA);
        a.findViewById(R.id.action_button_create).performClick();
        Tmt.record(0, 2);
        a.findViewById(R.id.action_button_setpoi).performClick();
        AlertDialog poi = Tmt.dialog();
        ((RadioButton) poi.findViewById(R.id.radioBtn_cameracapture)).setChecked(true);
        Tmt.confirm(poi);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        a.findViewById(R.id.action_button_setpoi).performClick();
        Tmt.confirm(Tmt.dialog());
        Tmt.waitFor(() -> new TrackerStateManager(Tmt.ctx()).getCurrentWaypointId() == -1);
        assertEquals(1, Tmt.track().getWaypoints().size());
        assertNull(Tmt.track().getWaypoints().get(0).getContentPath());
    }
}
