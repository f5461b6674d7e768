package com.garlenix.android.tmt.drive.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.content.contract.TrackContract.TrackEntry;
import com.garlenix.android.tmt.drive.GoogleDriveConnectAPI;
import com.garlenix.android.tmt.file.FileHelper;
import com.garlenix.android.tmt.file.export.ExportTask;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.model.Track;

import java.io.File;
import java.util.List;

/**
 * The sync job scheduled by SyncUtils. Each stopped track that has no Drive id yet is exported to
 * GPX and uploaded to the app's Drive folder, as the export to Google Drive does, and its Drive id
 * is stored. While Drive is not connected the job does nothing.
 */
public class DriveSyncJobService extends JobService {
    private static final String LOGTAG = DriveSyncJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters params) {
        final TrackerStateManager stateMgr = new TrackerStateManager(this);

        if (!stateMgr.getConnectedToDrive()) {
            return false;
        }

        // ExportTask runs on AsyncTask's serial executor, so the sync waits for it from the pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                syncTracks(stateMgr.getDriveAccount());
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    private void syncTracks(String account) {
        // status 1002: the track is stopped
        Cursor cursor = getContentResolver().query(TrackEntry.CONTENT_URI, null,
                TrackEntry.COLUMN_STATUS + " = ? AND " + TrackEntry.COLUMN_DRIVEID + " IS NULL",
                new String[]{"1002"}, null);
        List<Track> tracks = Track.buildTracksFromCursor(cursor, this, false);
        cursor.close();

        GoogleDriveConnectAPI driveAPI = GoogleDriveConnectAPI.getInstance();
        try {
            for (Track track : tracks) {
                String fileName = FileHelper.buildFilename(track, Exporter.GPX_TYPE);
                File tmpFile = new File(getCacheDir(), fileName);

                if (new ExportTask(this, track, Exporter.GPX_TYPE, tmpFile, false, null).execute().get()) {
                    driveAPI.connectToDrive(this, account);
                    track.setDriveId(driveAPI.uploadDriveFile(fileName, tmpFile, true, Exporter.MIMETYPE_GPX).getId());
                    track.update();
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Sync with Google Drive failed: " + e.getMessage());
        }
    }
}
