/*
 * Listener for short and long presses of home.
 */
package com.garlenix.android.tmt.api;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
