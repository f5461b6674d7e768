/*
 * Starts a background import by building a TrackImportTask from a file path, a content Uri, or a
 * Drive file with an open stream, and calling execute on it. Each call runs its own task; the
 * calls share only the Context given at construction.
 */
package com.garlenix.android.tmt.file.importer;

import android.content.Context;
import android.net.Uri;

import com.google.api.services.drive.model.File;
import com.garlenix.android.tmt.drive.IImportedCallback;

import java.io.InputStream;

/**
 * track importer, delegates real work to task
 * 
 *
 */
public class TrackImporter {
	public static final String GPX_TYPE = "GPX";
	public static final String KML_TYPE = "KML";
	public static final String KMZ_TYPE = "KMZ";
	public static final String CSV_TYPE = "CSV";
	public static final String UNKNOWN_TYPE = "UNKNOWN";
	
	/**
	 * Lists GPX, KML and KMZ only; the CSV and UNKNOWN constants are declared but are not in this
	 * array.
	 */
	public static final String SupportedTypes[] = {GPX_TYPE,KML_TYPE,KMZ_TYPE};
	
	private Context mContext;
	
	public TrackImporter(Context context) {
		this.mContext = context;
	}

	public void importTrack(String trackFilePath, String type) {
		TrackImportTask task = new TrackImportTask(mContext, trackFilePath, type);
		task.execute();
	}
	
	public void importTrack(Uri trackUri, String type) {
		TrackImportTask task = new TrackImportTask(mContext, trackUri, type);
		task.execute();
	}

	public void importTrack(File localFile,InputStream is,String type,IImportedCallback callback,boolean deleteFileAfterImport) {
		TrackImportTask task = new TrackImportTask(mContext, localFile, is, type, callback, deleteFileAfterImport);
		task.execute();				
	}

}
