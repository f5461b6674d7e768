/*
 * Tests scheduled Drive sync. Drive is connected and two tracks are stored. Turning the sync
 * switch on must leave a pending job under SyncUtils.SYNC_JOB_ID. The job's service is then
 * started by hand and, once it finishes, each track must have a Drive id whose file sits in the
 * app folder with five track points. Turning the switch off must remove the pending job.
 */
package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.drive.sync.DriveSyncJobService;
import com.garlenix.android.tmt.drive.sync.SyncUtils;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.tracks.Trips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest extends DriveHost {
    /** Settings → General → "Synchronise with Google Drive" on: the scheduled job uploads the stopped tracks; off cancels it. */
    @Test
    public void syncJobUploadsStoppedTracksUntilSwitchedOff() throws Exception {
        connect();
        long[] ids = {Trips.store("Morning walk", 1_600_000_000_000L, 0, 5), Trips.store("Evening run", 1_600_000_100_000L, 0, 5)};
        settingsSwitch("pref_general_drive_sync", true);
        JobScheduler scheduler = main.getSystemService(JobScheduler.class);
        // Turning the switch on must have scheduled the job.
        assertNotNull(scheduler.getPendingJob(SyncUtils.SYNC_JOB_ID));

        // the scheduler starts the job's service (the job reads no parameters)
        DriveSyncJobService job = Robolectric.buildService(DriveSyncJobService.class).create().get();
        // true from onStartJob means the job goes on in the background. The test then waits for
        // jobFinished to be called.
        assertTrue(job.onStartJob(null));
        await(() -> shadowOf(job).getIsJobFinished());
        File appFolder = new File(server.folder(), main.getString(R.string.app_label));
        for (long id : ids) {
            // server.file maps a track's Drive id to the file the server stored for it, so a
            // missing upload fails here.
            File stored = server.file(Track.build(id, main).getDriveId());
            assertEquals(appFolder, stored.getParentFile());
            // Counts the "<trkpt" occurrences by splitting on them: text with five occurrences
            // splits into six pieces, and 6 − 1 = 5.
            assertEquals(5, new String(Files.readAllBytes(stored.toPath())).split("<trkpt").length - 1);
        }

        settingsSwitch("pref_general_drive_sync", false);
        // Turning the switch off must cancel the pending job.
        assertNull(scheduler.getPendingJob(SyncUtils.SYNC_JOB_ID));
    }
}
