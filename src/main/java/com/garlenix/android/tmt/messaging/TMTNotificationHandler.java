package com.garlenix.android.tmt.messaging;

import android.content.Context;

import com.google.firebase.remoteconfig.a_2;
import com.garlenix.android.tmt.R;

public class TMTNotificationHandler {
    /**
     * Obtained once when the class loads and shared by every call.
     */
    private static a_2 mRemoteConfig = a_2.m();

    public static boolean notificationsEnabled(Context context) {
        return mRemoteConfig.k(context.getString(R.string.app_rc_notifications_enabled));
    }
}
