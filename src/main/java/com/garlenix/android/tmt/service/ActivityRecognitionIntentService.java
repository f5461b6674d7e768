/*
 * Receives activity recognition results as intents, drops any whose most probable activity has
 * confidence under 90, and broadcasts the rest locally with the activity name and confidence. It
 * then compares the detection with the activity kept by AppStateManager and stores the new one
 * only when it ranks higher, so this code only ever raises the stored value and never lowers it.
 * IntentService hands each intent to its single worker thread, one at a time.
 */
package com.garlenix.android.tmt.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.garlenix.android.tmt.Constants;

public class ActivityRecognitionIntentService extends IntentService {
    private static final String LOGTAG = ActivityRecognitionIntentService.class.getSimpleName();

    public ActivityRecognitionIntentService() {
        super(ActivityRecognitionIntentService.class.getSimpleName());
        Log.d(LOGTAG, "ActivityRecognitionIntentService instantiated");

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOGTAG, "Handling activity intent");

        // Intents that carry no recognition result end here, with nothing broadcast or stored.
        if (!ActivityRecognitionResult.hasResult(intent)) {
            return;
        }

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

        handleDetectedActivities(result);

    }

    private void handleDetectedActivities(ActivityRecognitionResult result) {

        DetectedActivity activity = result.getMostProbableActivity();

        if (activity == null) {
            return;
        }

        // Confidence runs from 0 to 100; a reading of 85 stops here, while 90 or more is both
        // broadcast and considered for storing.
        if (activity.getConfidence() < 90) {
            return;
        }

        // Отправляем данные интента бродкастом
        Intent localIntent = new Intent("com.garlenix.android.tmt.ACTIVITY_RECOGNITION_DATA");
        // The activity goes out converted by Constants.getActivityName under the extra key
        // Activity, and the confidence goes out as a raw int.
        localIntent.putExtra("Activity", Constants.getActivityName(activity.getType()));
        localIntent.putExtra("Confidence", activity.getConfidence());

        // The broadcast stays inside this app's process, and receivers must register for this
        // exact action string.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

        AppStateManager appStateManager = new AppStateManager(getApplicationContext());

        // This logs the stored activity as read before any update below, not the new detection.
        Log.d(LOGTAG, "Detected Activity: " + Constants.getActivityName(appStateManager.getCurrentActivity()));

        // Получаем последнюю распознанную активность из локального хранилища
        int currentActivity = appStateManager.getCurrentActivity();

        Log.i(LOGTAG, "Current Activity: " + Constants.getActivityName(currentActivity) + "  Detected Activity: " + Constants.getActivityName(activity.getType()));

        // Обнаруженная активность сохраняется, только если она приоритетнее текущей
        // (по убыванию: транспорт, велосипед, бег, прогулка, пешком); STILL и прочие игнорируются
        switch (activity.getType()) {
            // A bicycle detection replaces running, walking, on foot or any unranked value, but
            // not vehicle or bicycle.
            case DetectedActivity.ON_BICYCLE: {
                if (!((currentActivity == DetectedActivity.IN_VEHICLE) || (currentActivity == DetectedActivity.ON_BICYCLE))) {
                    // Сохраняем обнаруженную активность в локальном хранилище
                    appStateManager.setCurrentActivity(DetectedActivity.ON_BICYCLE);
                }
                break;
            }
            // ON_FOOT is the lowest rank and is stored only when none of the five ranked
            // activities is currently stored.
            case DetectedActivity.ON_FOOT: {
                if (!((currentActivity == DetectedActivity.IN_VEHICLE) || (currentActivity == DetectedActivity.ON_BICYCLE)
                        || (currentActivity == DetectedActivity.RUNNING) || (currentActivity == DetectedActivity.WALKING)
                        || (currentActivity == DetectedActivity.ON_FOOT)
                     )
                    ) {
                    // Сохраняем обнаруженную активность в локальном хранилище
                    appStateManager.setCurrentActivity(DetectedActivity.ON_FOOT);
                }
                break;
            }
            case DetectedActivity.IN_VEHICLE: {
                // Vehicle is the top rank, so it overwrites any stored activity except itself.
                if (!(currentActivity == DetectedActivity.IN_VEHICLE)) {
                    // Сохраняем обнаруженную активность в локальном хранилище
                    appStateManager.setCurrentActivity(DetectedActivity.IN_VEHICLE);
                }
                break;
            }
            // With WALKING stored, a RUNNING detection replaces it; with RUNNING stored, a later
            // WALKING detection leaves RUNNING in place.
            case DetectedActivity.RUNNING: {
                if (!((currentActivity == DetectedActivity.IN_VEHICLE) || (currentActivity == DetectedActivity.ON_BICYCLE)
                       || (currentActivity == DetectedActivity.RUNNING)
                        )
                    ) {
                    // Сохраняем обнаруженную активность в локальном хранилище
                    appStateManager.setCurrentActivity(DetectedActivity.RUNNING);
                }
                break;
            }
            case DetectedActivity.WALKING: {
                if (!((currentActivity == DetectedActivity.IN_VEHICLE) || (currentActivity == DetectedActivity.ON_BICYCLE)
                        || (currentActivity == DetectedActivity.RUNNING) || (currentActivity == DetectedActivity.WALKING)
                ) ) {
                    // Сохраняем обнаруженную активность в локальном хранилище
                    appStateManager.setCurrentActivity(DetectedActivity.WALKING);
                }
                break;
            }
        }

    }
}
