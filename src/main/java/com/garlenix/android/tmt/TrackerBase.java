/*
 * Declares an empty abstract class with no declared members.
 */
package com.garlenix.android.tmt;

public abstract class TrackerBase {
}
