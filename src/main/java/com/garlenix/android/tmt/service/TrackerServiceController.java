/*
 * Starts and binds TrackerService, then relays track and live-sharing commands to the bound
 * instance. One eagerly created instance serves as the ServiceConnection: onServiceConnected takes
 * the service from its binder and publishes true through a LiveData, which onServiceDisconnected
 * and destroy set to false. Static command methods turn each command into an action string, and
 * handleWork dispatches it under the instance lock to the matching service method. Commands reach
 * the service only after startTrackerService has run and the connection has completed.
 */
package com.garlenix.android.tmt.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Binds to the {@link TrackerService} and forwards tracking actions to it.
 */
public class TrackerServiceController implements ServiceConnection {

    private static final String LOGTAG = TrackerServiceController.class.getSimpleName();

    /**
     * Set by onServiceConnected and not cleared on disconnect or destroy.
     */
    private TrackerService mTrackingService;

    /**
     * True from connection until destroy or a disconnect.
     */
    boolean mBound = false;

    public final static int JOB_ID = 1;


    /**
     * Created with no value, so observers receive nothing until the first connect.
     */
    private MutableLiveData<Boolean> isServiceConnected;

    private static final TrackerServiceController instance;

    static {
        // Created when the class loads, before any caller asks for it.
        instance = new TrackerServiceController();
    }

    public static TrackerServiceController getInstance() {
        return instance;
    }

    private TrackerServiceController() {
        isServiceConnected = new MutableLiveData<>();
        Log.d(LOGTAG, "ControlIntentService instantiated");
    }


    /**
     * Static synchronized locks the class, and handleWork then locks the instance, so commands run
     * one at a time.
     */
    public static synchronized void startNewTrack(Context context) {
        getInstance().handleWork("com.garlenix.android.tmt.action.START_NEW_TRACK", false);
    }

    public static synchronized void endCurrentTrack(Context context) {
        getInstance().handleWork("com.garlenix.android.tmt.action.END_CURRENT_TRACK", false);
    }

    public static synchronized void pauseCurrentTrack(Context context) {
        getInstance().handleWork("com.garlenix.android.tmt.action.PAUSE_CURRENT_TRACK", false);
    }

    public static synchronized void resumeCurrentTrack() {
        getInstance().handleWork("com.garlenix.android.tmt.action.RESUME_CURRENT_TRACK", false);
    }

    public static synchronized void startLiveSharing() {
        getInstance().handleWork("com.garlenix.android.tmt.action.START_LIVE_SHARING", false);
    }


    /**
     * Only this command passes its flag on; every other command passes false.
     */
    public static synchronized void stopLiveSharing(boolean handler) {
        getInstance().handleWork("com.garlenix.android.tmt.action.STOP_LIVE_SHARING", handler);
    }


    public static synchronized void switchLiveSharing() {
        getInstance().handleWork("com.garlenix.android.tmt.action.SWITCH_LIVE_SHARING", false);
    }

    /**
     * A null or unrecognised action does nothing; the boolean is used only for stopping live
     * sharing.
     */
    protected void handleWork(String action, boolean handler) {
        synchronized (this) {
            if (action != null) {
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
                    handleActionStopLiveSharing(handler);
                } else if ("com.garlenix.android.tmt.action.SWITCH_LIVE_SHARING".equals(action)) {
                    handleActionSwitchLiveSharing();
                }
            }
        }
    }

    private void handleActionSwitchLiveSharing() {
        mTrackingService.switchLiveSharing();
    }


    private void handleActionStopLiveSharing(boolean handler) {
        mTrackingService.stopLiveSharing(handler);
    }


    private void handleActionStartLiveSharing() {
        mTrackingService.startLiveSharing();
    }


    private void handleActionPauseCurrentTrack() {
        mTrackingService.pauseCurrentTrack();
    }

    private void handleActionResumeCurrentTrack() {
        mTrackingService.resumeCurrentTrack();
    }


    private void handleActionEndCurrentTrack() {
        mTrackingService.endCurrentTrack();
    }


    /**
     * Does nothing when no service has connected yet.
     */
    private void handleActionStartNewTrack() {
        if (mTrackingService != null) {
            mTrackingService.startNewTrack();
        }
    }

    /**
     * Only runs while bound. Observers are told about the disconnect before the service is
     * stopped and unbound; the system then destroys it.
     */
    public void destroy(Context context) {
        if (mBound) {
            // postValue hands the value to the main thread, so destroy can be called from any
            // thread.
            isServiceConnected.postValue(false);
            mTrackingService.stopSelf();
            context.unbindService(this);
            mBound = false;
        }
    }

    public LiveData<Boolean> getServiceConnectionStatus() {
        return isServiceConnected;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mTrackingService = ((TrackerService.TrackerServiceBinder) service).getService();
        mBound = true;
        // setValue needs the main thread, which is where ServiceConnection callbacks are
        // delivered.
        isServiceConnected.setValue(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Reached when the service's process is lost; mTrackingService keeps the old reference.
        mBound = false;
        isServiceConnected.setValue(false);
    }

    public void startTrackerService(Context context) {
        Intent intent = new Intent(context, TrackerService.class);
        intent.setAction("com.garlenix.android.tmt.action.START_SERVICE");

        // From Android O, a service started with startForegroundService must call startForeground
        // soon after, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        // Flags 0 omit BIND_AUTO_CREATE, so the binding depends on the start call above to create
        // the service.
        context.bindService(intent, this, 0);
    }
}
