/*
 * Runs track and live-sharing commands against TrackerService from a background job. Static
 * helpers wrap each command in an intent with its action string and enqueue it under JOB_ID.
 * onHandleWork then starts TrackerService, binds to it, blocks until the binding callback delivers
 * the service, calls the matching TrackerService method and unbinds. The worker thread and the
 * binding callback share mBound and mTrackingService and hand off through this object's monitor
 * with wait and notifyAll.
 */
package com.garlenix.android.tmt.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class ControlIntentService extends JobIntentService implements ServiceConnection {
    private static final String LOGTAG = ControlIntentService.class.getSimpleName();

    /**
     * Set in onServiceConnected, and safe to use only after waitConnected has returned.
     */
    private TrackerService mTrackingService;

    /**
     * Unique job ID for this service.
     */
    public static final int JOB_ID = 1;

    /**
     * True from the connection callback until onHandleWork or onDestroy unbinds; waitConnected
     * loops on it.
     */
    boolean mBound = false;

    public ControlIntentService() {
        Log.d(LOGTAG, "ControlIntentService instantiated");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unbinds only while a binding is still marked active, because onHandleWork normally
        // clears it already and a second unbindService for the same connection would throw.
        if (mBound) {
            unbindService(this);
            mBound = false;
        }

        super.onDestroy();
    }

    public static void enqueueWork(Context context, Intent work) {
        // Every command shares JOB_ID 1, so all of them land in one queue and run one after
        // another.
        enqueueWork(context, ControlIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The lock is held across the whole command; the wait inside waitConnected releases it so
        // notifyConnected can take it on the callback thread.
        synchronized (this) {
            Log.d(LOGTAG, "Handling tracker intent");

            startTrackerService();
            // The handlers below dereference mTrackingService, so they must not run before the
            // binding has delivered it.
            waitConnected();

            // A null intent or an unknown action still starts and binds the tracker, then just
            // unbinds.
            if (intent != null) {
                final String action = intent.getAction();
                Log.d(LOGTAG, "Handling tracker intent action " + action);

                if ("com.garlenix.android.tmt.action.START_NEW_TRACK".equals(action)) {
                    handleActionStartNewTrack();
                } else if ("com.garlenix.android.tmt.action.END_CURRENT_TRACK".equals(action)) {
                    handleActionEndCurrentTrack();
                } else if ("com.garlenix.android.tmt.action.PAUSE_CURRENT_TRACK".equals(action)) {
                    handleActionPauseCurrentTrack();
                } else if ("com.garlenix.android.tmt.action.RESUME_CURRENT_TRACK".equals(action)) {
                    handleActionResumeCurrentTrack();
                } else if ("com.garlenix.android.tmt.action.START_LIVE_SHARING".equals(action)) {
                    handleActionStartLiveSharing();
                } else if ("com.garlenix.android.tmt.action.STOP_LIVE_SHARING".equals(action)) {
                    // The flag defaults to false when the extra is missing, so data is kept unless
                    // removal was asked for.
                    final boolean remove_data = intent.getBooleanExtra("com.garlenix.android.tmt.action.INTENT_REMOVE_DATA", false);
                    handleActionStopLiveSharing(remove_data);
                } else if ("com.garlenix.android.tmt.action.SWITCH_LIVE_SHARING".equals(action)) {
                    handleActionSwitchLiveSharing();
                }
            }

            // Unbinding after each command leaves the tracker running as a started service; the
            // next command binds again.
            unbindService(this);
            mBound = false;

            Log.d(LOGTAG, "Disconnected from service ");
        }
    }

    /**
     * These helpers are synchronized on the class and only build the intent and enqueue it; the
     * work itself runs later in onHandleWork.
     */
    public static synchronized void startNewTrack(Context context) {
        Intent intent = new Intent(context, ControlIntentService.class);
        intent.setAction("com.garlenix.android.tmt.action.START_NEW_TRACK");
        ControlIntentService.enqueueWork(context, intent);
    }

    public static synchronized void endCurrentTrack(Context context) {
        Intent intent = new Intent(context, ControlIntentService.class);
        intent.setAction("com.garlenix.android.tmt.action.END_CURRENT_TRACK");
        ControlIntentService.enqueueWork(context, intent);
    }

    public static synchronized void pauseCurrentTrack(Context context) {
        Intent intent = new Intent(context, ControlIntentService.class);
        intent.setAction("com.garlenix.android.tmt.action.PAUSE_CURRENT_TRACK");
        ControlIntentService.enqueueWork(context, intent);
    }

    public static synchronized void resumeCurrentTrack(Context context) {
        Intent intent = new Intent(context, ControlIntentService.class);
        intent.setAction("com.garlenix.android.tmt.action.RESUME_CURRENT_TRACK");
        ControlIntentService.enqueueWork(context, intent);
    }

    public static synchronized void startLiveSharing(Context context) {
        Intent intent = new Intent(context, ControlIntentService.class);
        intent.setAction("com.garlenix.android.tmt.action.START_LIVE_SHARING");
        ControlIntentService.enqueueWork(context, intent);
    }

    public static synchronized void stopLiveSharing(Context context, boolean remove_data) {
        Intent intent = new Intent(context, ControlIntentService.class);
        intent.setAction("com.garlenix.android.tmt.action.STOP_LIVE_SHARING");
        intent.putExtra("com.garlenix.android.tmt.action.INTENT_REMOVE_DATA", remove_data);
        ControlIntentService.enqueueWork(context, intent);
    }

    public static synchronized void switchLiveSharing(Context context) {
        Intent intent = new Intent(context, ControlIntentService.class);
        intent.setAction("com.garlenix.android.tmt.action.SWITCH_LIVE_SHARING");
        ControlIntentService.enqueueWork(context, intent);
    }

    private void startTrackerService() {
        Intent serviceIntent = new Intent(this, TrackerService.class);
        serviceIntent.setAction("com.garlenix.android.tmt.action.START_SERVICE");

        // From Android O a background start must use startForegroundService, and the started
        // service then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else
            startService(serviceIntent);

        // Flags 0 omit BIND_AUTO_CREATE, so this bind relies on the start call above to create the
        // service; onServiceConnected then fires on the main thread.
        bindService(serviceIntent, this, 0);
    }

    /**
     * Обработчик нового маршрута
     */
    private void handleActionStartNewTrack() {
        mTrackingService.startNewTrack();
    }

    /**
     * Обработчик завершения текущего маршрута
     */
    private void handleActionEndCurrentTrack() { mTrackingService.endCurrentTrack(); }

    /**
     * Обработчик паузы текущего маршрута
     */
    private void handleActionPauseCurrentTrack() {
        mTrackingService.pauseCurrentTrack();
    }

    /**
     * Обработчик продолжения текущего маршрута
     */
    private void handleActionResumeCurrentTrack() {
        mTrackingService.resumeCurrentTrack();
    }

    /**
     * Обработчик старта трансляции
     */
    private void handleActionStartLiveSharing() {
        mTrackingService.startLiveSharing();
    }

    /**
     * Обработчик остановки стрима данных
     */
    private void handleActionStopLiveSharing(boolean removeData) {
        mTrackingService.stopLiveSharing(removeData);
    }

    /**
     * Обработчик включения/выключения трансляции
     */
    private void handleActionSwitchLiveSharing() {
        mTrackingService.switchLiveSharing();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        TrackerService.TrackerServiceBinder binder = (TrackerService.TrackerServiceBinder) service;
        mTrackingService = binder.getService();

        notifyConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // This method is not synchronized and sends no notify; a worker already waiting stays
        // blocked until a later connection calls notifyConnected.
        mBound = false;
    }

    private synchronized void waitConnected() {
        // An interrupt is only logged and the wait resumes, so this returns only once mBound is
        // true, whatever wakes the thread.
        while (!mBound) {
            try {
                Log.d(LOGTAG, "Waiting for service connection");
                wait();
            } catch (InterruptedException e) {
                Log.d(LOGTAG, "Interruption occurred in waitConnected");
            }
        }
    }

    private synchronized void notifyConnected() {
        // mBound is set before notifyAll so the woken thread sees true when it rechecks the loop
        // condition.
        mBound = true;

        Log.d(LOGTAG, "Notify that service connection is established");
        notifyAll();
    }
}
