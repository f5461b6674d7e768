/*
 * Reads from Firebase Remote Config whether notifications are enabled, using a parameter key held
 * in a string resource; one static config instance serves every call.
 */
package com.garlenix.android.tmt.messaging;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;

public class TMTNotificationHandler {
    private static FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();

    public static boolean notificationsEnabled(Context context) {
        return mRemoteConfig.getBoolean(context.getString(R.string.app_rc_notifications_enabled));
    }
}
