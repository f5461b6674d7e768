/*
 * Maps an activity name string to a code from 1 to 8, or 0 when nothing matches, and maps that
 * code to a 24dp or 48dp drawable resource id. Each private predicate compares the name exactly
 * and case-sensitively against a group of string resources read through the given Context, so
 * matching follows whatever those strings hold for the current configuration. The code returned by
 * the converter is the input the two drawable lookups expect, and both lookups return -1 for 0 or
 * any code they do not know.
 */
package com.garlenix.android.tmt.utils;

import android.content.Context;

import com.garlenix.android.tmt.R;

/**
 * This class converts a MyTracks activity to an application-specific one
 */
public class TrackActivityConverter
{
    /**
     * Tests the groups in a fixed order and returns at the first match, so a name found in two
     * groups gets the earlier group's code. For example, the trail running resource string fails
     * the walking test, passes the running test and yields 2, which getDrawable24DP turns into the
     * run icon. act must not be null, because the first equals call is made on it; an empty or
     * unknown name falls through to 0.
     */
    public static int convertFromMyTracksActivity(Context context, String act)
    {
        if (isWalking(context, act)) {
            return 1;
        }
        else if (isRunning(context, act)) {
            return 2;
        }
        else if (isBiking(context, act)) {
            return 3;
        }
        else if (isDriving(context, act)) {
            return 4;
        }
        else if (isMotorcycling(context, act)) {
            return 5;
        }
        else if (isBoating(context, act)) {
            return 6;
        }
        else if (isRiding(context, act)) {
            return 7;
        }
        else if (isHiking(context, act)) {
            return 8;
        }
        return 0;
    }

    /**
     * Codes 1 to 8 use the same numbering as convertFromMyTracksActivity. Callers must handle the
     * -1 result for 0 or an unknown code before using the value as a resource id.
     */
    public static int getDrawable24DP(int activityCode) {
        switch (activityCode) {
            case 1:
                return R.drawable.ic_directions_walk_black_24dp;
            case 2:
                return R.drawable.ic_directions_run_black_24dp;
            case 3:
                return R.drawable.ic_directions_bike_black_24dp;
            case 4:
                return R.drawable.ic_directions_car_black_24dp;
            case 5:
                return R.drawable.ic_motorbike_black_24dp;
            case 6:
                return R.drawable.ic_directions_boat_black_24dp;
            case 7:
                return R.drawable.ic_riding_black_24dp;
            case 8:
                return R.drawable.ic_hiking_black_24dp;
            default: return -1;
        }
    }

    /**
     * Same code-to-icon table as getDrawable24DP at the larger size; when a code is added, both
     * switches and the converter must change together.
     */
    public static int getDrawable48DP(int activityCode) {
        switch (activityCode) {
            case 1:
                return R.drawable.ic_directions_walk_black_48dp;
            case 2:
                return R.drawable.ic_directions_run_black_48dp;
            case 3:
                return R.drawable.ic_directions_bike_black_48dp;
            case 4:
                return R.drawable.ic_directions_car_black_48dp;
            case 5:
                return R.drawable.ic_motorbike_black_48dp;
            case 6:
                return R.drawable.ic_directions_boat_black_48dp;
            case 7:
                return R.drawable.ic_riding_black_48dp;
            case 8:
                return R.drawable.ic_hiking_black_48dp;
            default: return -1;
        }
    }

    /**
     * Each predicate reads its strings from the resources again on every call and stops at the
     * first equal one.
     */
    private static boolean isWalking(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_speed_walking))
                || act.equals(context.getResources().getString(R.string.activity_type_walking));
    }

    private static boolean isRunning(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_running))
                || act.equals(context.getResources().getString(R.string.activity_type_street_running))
                || act.equals(context.getResources().getString(R.string.activity_type_track_running))
                || act.equals(context.getResources().getString(R.string.activity_type_trail_running));
    }

    private static boolean isBiking(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_biking))
                || act.equals(context.getResources().getString(R.string.activity_type_dirt_bike))
                || act.equals(context.getResources().getString(R.string.activity_type_mountain_biking))
                || act.equals(context.getResources().getString(R.string.activity_type_road_biking))
                || act.equals(context.getResources().getString(R.string.activity_type_cycling))
                || act.equals(context.getResources().getString(R.string.activity_type_track_cycling));
    }

    private static boolean isDriving(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_driving))
                || act.equals(context.getResources().getString(R.string.activity_type_driving_bus))
                || act.equals(context.getResources().getString(R.string.activity_type_driving_car));
    }

    /**
     * Only one resource string leads to code 5.
     */
    private static boolean isMotorcycling(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_motor_bike));
    }

    private static boolean isBoating(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_boat))
                || act.equals(context.getResources().getString(R.string.activity_type_boating))
                || act.equals(context.getResources().getString(R.string.activity_type_motor_boating))
                || act.equals(context.getResources().getString(R.string.activity_type_rc_boat))
                || act.equals(context.getResources().getString(R.string.activity_type_ferry));
    }

    private static boolean isRiding(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_riding))
                || act.equals(context.getResources().getString(R.string.activity_type_horse_back_riding))
                || act.equals(context.getResources().getString(R.string.activity_type_donkey_back_riding));
    }

    private static boolean isHiking(Context context, String act) {
        return act.equals(context.getResources().getString(R.string.activity_type_hiking))
                || act.equals(context.getResources().getString(R.string.activity_type_trail_hiking));
    }
}
