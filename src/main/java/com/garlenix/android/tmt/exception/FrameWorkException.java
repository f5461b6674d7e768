/*
 * Checked exception with no fields and only the implicit no-argument constructor.
 */
package com.garlenix.android.tmt.exception;

public class FrameWorkException extends Exception {
}
