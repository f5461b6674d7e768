/*
 * Reports an exported track with its file id, and supplies the Context the export runs in.
 */
package com.garlenix.android.tmt.drive;

import android.content.Context;

import com.garlenix.android.tmt.model.Track;

public interface IExportCallback {
    void exported(Track track, String fileId);
    Context getExporterContext();
}
