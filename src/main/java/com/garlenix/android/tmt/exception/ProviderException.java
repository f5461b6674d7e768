/*
 * Checked exception that pairs a message with an integer error code, which callers read back
 * through getErrorCode. Two message constants and three code constants are offered for building
 * it.
 */
package com.garlenix.android.tmt.exception;

public class ProviderException extends Exception {

    public static final String ERROR_MSG_LOCATION_DETECTION_RUNNING = "Location detection already running";
    public static final String ERROR_MSG_PROVIDER_DISABLED = "Provider disabled";

    /**
     * Codes start at 100, and the constructor does not check that a passed code is one of these.
     */
    public static final int ERROR_CODE_NOT_ASSIGNED = 100;
    public static final int ERROR_CODE_PROVIDER_DISABLED = 101;
    public static final int ERROR_CODE_ALREADY_STARTED = 102;

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor and not changed afterwards.
     */
    private int errorCode;

    public ProviderException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
