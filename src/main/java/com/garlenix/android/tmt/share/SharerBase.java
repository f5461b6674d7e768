/*
 * Declares an empty abstract base type in the share package with no members.
 */
package com.garlenix.android.tmt.share;

public abstract class SharerBase {

}
