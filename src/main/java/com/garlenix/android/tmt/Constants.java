/*
 * Maps the activity-type codes reported by Play services' activity recognition to English display
 * labels, keeping no state.
 */
package com.garlenix.android.tmt;

import com.google.android.gms.location.DetectedActivity;

/**
 * Names of the activity types Play services' activity recognition reports.
 */
public class Constants {

    public static String getActivityName(int detectedActivityType) {
        // Only the seven listed types get a label; any other code yields "Unknown" instead of
        // failing, so callers never receive null.
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                return "In vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "On bicycle";
            case DetectedActivity.ON_FOOT:
                return "On foot";
            case DetectedActivity.RUNNING:
                return "Running";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.TILTING:
                return "Tilting";
            default:
                return "Unknown";
        }
    }
}
