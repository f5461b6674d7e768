/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.garlenix.android.tmt.file.export;

public abstract class ExportSupport {
}
