/*
 * Imports track data from an InputStream and returns a long.
 */
package com.garlenix.android.tmt.api;

import java.io.InputStream;

public interface ITrackImporter {
    public long importFile(InputStream inputStream);
}
