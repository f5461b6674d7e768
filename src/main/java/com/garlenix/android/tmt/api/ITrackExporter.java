/*
 * Writes a track to an OutputStream, returning a boolean or throwing ExportException.
 */
package com.garlenix.android.tmt.api;

import com.garlenix.android.tmt.exception.ExportException;

import java.io.OutputStream;

public interface ITrackExporter {
    public boolean writeTrack(OutputStream outputStream) throws ExportException;
}
