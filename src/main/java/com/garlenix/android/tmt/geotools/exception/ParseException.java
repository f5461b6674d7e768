/*
 * Checked exception that carries only a message string.
 */
package com.garlenix.android.tmt.geotools.exception;

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String msg) {
		super(msg);
	}
	
}
