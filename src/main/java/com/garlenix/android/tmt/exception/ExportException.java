/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.garlenix.android.tmt.exception;

public class ExportException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExportException(String message) {
        super(message);
    }
}
