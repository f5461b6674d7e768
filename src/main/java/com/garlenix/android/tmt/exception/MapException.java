/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.garlenix.android.tmt.exception;

public class MapException extends Exception {
    private static final long serialVersionUID = 1L;

    public MapException(String message) {
        super(message);
    }
}
