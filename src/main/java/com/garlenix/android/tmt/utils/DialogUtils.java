package com.garlenix.android.tmt.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garlenix.android.tmt.R;

/**
 * Helpers for dialogs.
 */
public class DialogUtils {

    /**
     * Colours the divider under the dialog's title (android:id/titleDivider) in the app's accent
     * colour. Dialog themes without that divider are left as they are.
     */
    public static void setDialogTitleDivider(Activity activity, Dialog dialog) {
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        if (dividerId == 0) {
            return;
        }
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        }
    }
}
