package com.garlenix.android.tmt.drive.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Switches the sync between Google Drive and the local tracks on and off: a periodic job of the
 * platform's JobScheduler that runs DriveSyncJobService while a network is there.
 */
public class SyncUtils {
    /**
     * Unique job ID of the sync job (ControlIntentService has 1).
     */
    public static final int SYNC_JOB_ID = 2;

    private static final long SYNC_INTERVAL = 60 * 60 * 1000L;

    public static void enableSync(Context context) {
        JobInfo job = new JobInfo.Builder(SYNC_JOB_ID, new ComponentName(context, DriveSyncJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(SYNC_INTERVAL)
                .build();
        getScheduler(context).schedule(job);
    }

    public static void disableSync(Context context) {
        getScheduler(context).cancel(SYNC_JOB_ID);
    }

    private static JobScheduler getScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
