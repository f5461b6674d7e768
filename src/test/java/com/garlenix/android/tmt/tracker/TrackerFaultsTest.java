package com.garlenix.android.tmt.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.location.Location;
import android.widget.TextView;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.UnitsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Faults the tracker had: each test failed before its mend. */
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
}
