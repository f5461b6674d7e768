/*
 * Reports whether an import succeeded, along with the list of imported tracks.
 */
package com.garlenix.android.tmt.drive;

import com.garlenix.android.tmt.model.Track;

import java.util.List;

public interface IImportedCallback {
	void imported(boolean result, List<Track> importedMarks);
}
