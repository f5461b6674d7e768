/*
 * Supplies the Activity that the implementer reports as current.
 */
package com.garlenix.android.tmt.api;

import android.app.Activity;

public interface ICurrentActivity {
    public Activity getCurrentActivity();
}
