package com.garlenix.android.tmt.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Small helpers for the user interface.
 */
public class UIHelper {

    /**
     * The height of the toolbar in pixels: the theme's action bar size.
     */
    public static int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.actionBarSize });
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return toolbarHeight;
    }

    /**
     * Shows a long toast in the middle of the screen.
     */
    public static void showToastCentered(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
