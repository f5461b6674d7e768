/*
 * Imports a KMZ stream as a single track. The stream is copied to a temp file and unpacked with
 * ZipUtils. Each entry ending in .kml is then parsed by KmlImporter's SAX parser into a Track
 * through KmlParserModelImpl, and every extracted file and created folder is removed afterwards.
 * If any KML fails, or the archive does not yield exactly one track, each track created here is
 * deleted and the caller gets 0; otherwise it gets the track's id.
 */
package com.garlenix.android.tmt.file.importer.kmz;

import android.content.Context;
import android.util.Log;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.ITrackImporter;
import com.garlenix.android.tmt.exception.ImportException;
import com.garlenix.android.tmt.file.importer.kml.KmlImporter;
import com.garlenix.android.tmt.file.importer.kml.KmlParserModelImpl;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.FileSystemUtils;
import com.garlenix.android.tmt.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmzImporter implements ITrackImporter {

	private final Context mContext;
	private final long importTrackId;
	private static final int BUFFER_SIZE = 4096;
	private static final String LOGTAG = "KmzImporter";

	// helper method which reads any binary data and put it into a temporary
	// file on the file system. Returns the path to the tmp file.
	private String readBianry(InputStream input) throws IOException {
		File tmpDir = TrackMyTrip.getTmpFolder(this.mContext);

		// A fixed name means each import overwrites the temp file left by the one before.
		File tmpFile = new File(tmpDir, "driveImport.kmz");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}

		tmpFile.createNewFile();

		ByteArrayOutputStream byteBuffer = null;
		InputStream inputStream = null;
		FileOutputStream outputFileStream = null;
		try {
			byteBuffer = new ByteArrayOutputStream();

			inputStream = new BufferedInputStream(input);

			byte[] bufferBytes = new byte[8192];
			int len = 0;
			while ((len = inputStream.read(bufferBytes)) != -1) {
				byteBuffer.write(bufferBytes, 0, len);
			}

			outputFileStream = new FileOutputStream(tmpFile.getAbsolutePath());
			byteBuffer.writeTo(outputFileStream);

			return tmpFile.getAbsolutePath();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}

			if (byteBuffer != null) {
				byteBuffer.close();
			}

			if (outputFileStream != null) {
				outputFileStream.close();
			}

			if (input != null) {
				input.close();
			}
		}
	}

	public KmzImporter(final Context mContext, long importTrackId) {
		this.mContext = mContext;
		this.importTrackId = importTrackId;
	}

	@Override
	public long importFile(InputStream is) {
		List<Track> importedTracks = new ArrayList<Track>();
		try {
			String path = readBianry(is);

			File kmzFile = new File(path);

			// Unpacks next to the temp file; r lists the extracted file paths and the folders it
			// had to create, and both are cleaned up below.
			ZipUtils.UnzipResult r = ZipUtils.unpackZipFile(kmzFile.getParent(),
					kmzFile.getName());
			// On failure only the archive is removed and no track exists yet, so the list stays
			// empty and the method ends by returning 0.
			if (!r.success) {
				kmzFile.delete(); // not needed anymore
			} else {
				ImportException importError = null;
				for (String zipEntryFile : r.zipEntryPaths) {
					String extension = FileSystemUtils
							.getFileExtension(zipEntryFile);

					// Once one KML has failed, later KML entries are no longer parsed, but the
					// loop keeps going so their files still get deleted.
					if (importError == null && extension != null
							&& extension.toLowerCase().equals("kml")) {
						KmlParserModelImpl handler = new KmlParserModelImpl(
								mContext, zipEntryFile);

						try {
							KmlImporter.parseFileSAX(zipEntryFile, handler);
							importedTracks.add(handler.getTrack());
						} catch (ImportException e) {
							importError = e;
						}

					}

					// Every extracted entry is deleted whether or not it was parsed, including
					// images or other non-KML files.
					File f = new File(zipEntryFile);
					if (f.exists()) {
						f.delete();
					}
				}

				/*
				 * We delete the created folders always even if we were not
				 * able to delete the files above.
				 */
				for (String folder : r.createdFolderPaths) {
					File f = new File(folder);

					if (f.exists()) {
						FileSystemUtils.deleteFolder(f);
					}
				}

				// Tracks already stored from earlier KML entries are deleted before the error is
				// rethrown to the outer catch, so a partly failed archive leaves no tracks behind.
				if (importError != null) {
					for (Track t : importedTracks) {
						if (t != null) t.delete(true);
					}
					throw importError;
				}
			}

			// For example, an archive holding doc.kml plus images yields one track and returns its
			// id, while two KML files yield two tracks that are both deleted, returning 0.
			if (importedTracks.size() == 1) {
				Track t = importedTracks.get(0);
				return t.getId();
			} else {
				Log.e(LOGTAG, "Multiple tracks in one Kmz file detected");
				// delete all imported tracks, always one track per kmz please
				for (Track t : importedTracks) {
					t.delete(true);
				}
				return 0;
			}
		} catch (IOException e) {
			Log.e(LOGTAG, "Error reading input stream for Kml file:", e);
		} catch (ImportException e) {
			Log.e(LOGTAG, "Error during import of Kml file:", e);
		}

		// 0 is the result for every failure path, including read errors and rethrown parse errors.
		return 0;
	}

}
