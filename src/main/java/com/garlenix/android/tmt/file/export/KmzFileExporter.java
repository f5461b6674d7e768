package com.garlenix.android.tmt.file.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.garlenix.android.tmt.api.ITrackExporter;
import com.garlenix.android.tmt.exception.ExportException;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a track as a KMZ zip: a data.kml entry first, then each photo the KML refers to, under
 * photos/.
 */
public class KmzFileExporter implements ITrackExporter {

    private static final String LOGTAG = KmzFileExporter.class.getSimpleName();

	private final long photoSize;
	private List<Segment> mTrackSegments;
	private List<TrackerLocation> mTrackLocationsOut;
	private Track mTrack;
	private Context mContext;

	private static final int BUFFER_SIZE = 4096;
	public KmzFileExporter(Context context, Track track, int pointdistance,
                           File file, String filename) {
		mContext = context;
		mTrack = track;
		mTrackSegments = mTrack.getSegments();
		mTrackLocationsOut = mTrack.getTrackerLocations();
		// photoSize is in KB, so photos larger than 2,097,152 bytes are downsampled before being
		// stored.
		photoSize = 2048L;
	}
	
	public KmzFileExporter(Context context, Track track, List<Segment> segments, 
			List<TrackerLocation> locations) {
		mContext = context;
		mTrack = track;
		mTrackSegments = segments;
		mTrackLocationsOut = locations;
		photoSize = 2048L;
	}


    private void addImage(ZipOutputStream zos, Uri storedUri, String entryName) throws IOException {
        int scaleFactor = 1;
        File f = new File(storedUri.getPath());
        if (!f.exists()) {
            Log.e(LOGTAG, "file not found " + storedUri.getPath());
            return;
        }
        // The entry is named by the path the KML refers to. It is opened before the image is read,
        // so an image that cannot be decoded still leaves an empty entry.
        zos.putNextEntry(new ZipEntry(entryName));
        // photoSize is given in KB; -1 disables scaling
        if (photoSize != -1) {
            long fl = f.length();
            if (fl > (photoSize * 1024)) {
                // For example, 5,000,000 bytes / 2,097,152 rounds up to 3, so the image is
                // decoded at sample size 3.
                scaleFactor = (int) Math.ceil(fl / (photoSize * 1024.0));
            }
        }

        if (scaleFactor == 1) {
            readFromFile(zos, storedUri);
        } else {
            readFromScaledBitmap(zos, storedUri, scaleFactor);
        }
        zos.closeEntry();
    }

    private void addImages(ZipOutputStream zos, List<ZipUtils.ContentPath> relateddata)
            throws IOException {

        for (ZipUtils.ContentPath cp : relateddata) {
            String absPath = cp.absPath;
            String fileName = cp.relPath;
            // Entries missing either path are skipped; relPath names the entry.
            if (absPath == null || fileName == null)
                continue;
            Uri storedUri = Uri.fromFile(new File(absPath));
            if (storedUri != null && ! storedUri.getPath().equals("")) {
                addImage(zos, storedUri, fileName);
            }
        }
    }

    /**
	 * put the single item from inputstream to output stream
	 * 
	 * @param zos
	 *            the output stream
	 * @throws IOException
	 */
	private void readFromFile(ZipOutputStream zos, Uri storedUri)
			throws IOException {
		
		FileInputStream in = null;
		
		try {
			in = new FileInputStream(new File(storedUri.getPath()));

			int readBytes = -1;
			byte[] buffer = new byte[BUFFER_SIZE];

			while ((readBytes = in.read(buffer)) != -1) {
				zos.write(buffer, 0, readBytes);
			}
		} finally {
			if (in != null) {
				in.close();
			}	
		}
	}

	/**
	 * put the downscaled image as JPEG to the output stream
	 * 
	 * @param zos
	 *            the output stream
	 */
	private void readFromScaledBitmap(ZipOutputStream zos, Uri storedUri,
			int scaleFactor) {

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = false;
		// With inSampleSize the decoder builds a smaller bitmap directly, so the full-size image
		// is not held in memory.
		bmOptions.inSampleSize = scaleFactor;

		Bitmap bitmap = BitmapFactory.decodeFile(storedUri.getPath(), bmOptions);
		if (bitmap == null) {
			// skip images that cannot be decoded
			return;
		}
		// Re-encodes at JPEG quality 100 whatever the source format was; the bitmap is recycled
		// only after compress has written it to the stream.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, zos);
		bitmap.recycle();
	}	

	public boolean locations2KMZ(OutputStream fos)
			throws ExportException {
		boolean hasError = true;
		ZipOutputStream zos = null;

		try {
			zos = new ZipOutputStream(fos);

			// just a simple name for the relative path of the embedded file
			zos.putNextEntry(new ZipEntry("data.kml"));
	
			KmlFileExporter kml = new KmlFileExporter(mContext, mTrack, mTrackSegments, 
                    mTrackLocationsOut);
			boolean res = kml.writeTrack(zos);	
			zos.closeEntry();
			if (!res) {
				Log.e(LOGTAG, "Unable to write kml in kmz");
				// Returning here still runs the finally block, which closes zos and with it the
				// caller's stream.
				return false;
			} 
			
			List<ZipUtils.ContentPath> toexport = new ArrayList<ZipUtils.ContentPath>();
			toexport.addAll(kml.getRelativeContentPaths());
	
			// now add images to zip file
			addImages(zos, toexport);
	
			hasError = false;
			
		} catch (IOException e) {
			Log.e(LOGTAG, "Unable to write track" , e);
			return false;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					Log.e(LOGTAG, "Unable to close zip input stream", e);
				}
			}
		}

		if (hasError)
			return false;
		return true;
	}
    
    @Override
    public boolean writeTrack(OutputStream os) throws ExportException {
    	boolean res = false;  
   		try {
			res = locations2KMZ(os);
		} catch (Exception e) {
			// Any failure, including runtime exceptions, is rethrown as ExportException carrying
			// only the message; the original cause is dropped.
			throw new ExportException(e.getMessage());
		}
        return res;
    }

}
