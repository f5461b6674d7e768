/*
 * Copies a photo into the app cache directory and writes a location's GPS EXIF tags into that
 * copy; ExifInterface never opens the original. The success flag and the copy are then passed to a
 * WriteExifResult callback on the UI thread. A non-cancelable progress dialog is shown in
 * onPreExecute, given a message from doInBackground and dismissed in onPostExecute.
 */
package com.garlenix.android.tmt.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.utils.FileSystemUtils;
import com.garlenix.android.tmt.utils.GPSConvert;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class WriteExifTask extends AsyncTask<Void, String, Boolean> {
	private final static String LOGTAG = WriteExifTask.class.getSimpleName();

	private ProgressDialog pDialog;

	private File mFile;
	private File mCopiedFile;
	private Location mLocation;
	private Context mContext;

	private WriteExifResult mResultCallback;
	
    /**
     * onFinished receives the copied file even when success is false, after an IOException.
     */
    public static abstract class WriteExifResult {
        abstract public void onFinished(boolean success, File imageFile);
    }

	public WriteExifTask(Context context, File photo, Location location, WriteExifResult resultCallback) {
		mContext = context;
		mFile = photo;
		mResultCallback = resultCallback;
		mLocation = location;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String msg = mContext.getResources().getString(R.string.export_photo_writing_exif);
		msg = msg + " ...";

		publishProgress(msg);
		return writeExifInformation(mLocation);
	}

	private boolean writeExifInformation(Location loc) {
		String copiedFileUri = FileSystemUtils.copyFile(mContext.getCacheDir(), mFile, mFile.getName());
		mCopiedFile = new File(copiedFileUri);

		ExifInterface exif;
		try {
			exif = new ExifInterface(mCopiedFile.getAbsolutePath());
			// Latitude and longitude are written as values from GPSConvert.convert, with separate
			// reference tags carrying the hemisphere.
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPSConvert.convert(loc
					.getLatitude()));
			exif.setAttribute(
					ExifInterface.TAG_GPS_LATITUDE_REF,
					GPSConvert.latitudeRef(loc.getLatitude()));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPSConvert.convert(loc
					.getLongitude()));
			exif.setAttribute(
					ExifInterface.TAG_GPS_LONGITUDE_REF,
					GPSConvert.longitudeRef(loc.getLongitude()));
			// Altitude is written only for fixes from the GPS provider.
			if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				// The altitude is a rational, here in centimetres: 12.5 m gives "1250/100".
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(loc.getAltitude()) * 100) + "/100");
				// The altitude itself is written as an absolute value, so the reference tag holds
				// the sign: 1 below sea level, 0 otherwise.
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, String.valueOf(loc.getAltitude() < 0 ? 1 : 0));
			}
			// The GPS time is the UTC time of day as "hh:mm:ss", the only form ExifInterface takes.
			long utcSeconds = loc.getTime() / 1000 % 86400;
			exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, String.format(Locale.US, "%02d:%02d:%02d", utcSeconds / 3600, utcSeconds / 60 % 60, utcSeconds % 60));
			// This rewrites the copied file in the cache directory with the new tags.
			exif.saveAttributes();
			return true;
		} catch (IOException e) {
			// Only IOException is caught, and it leads to returning false.
			Log.e(LOGTAG, "Error creating Exif information ");
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		
		mResultCallback.onFinished(result, mCopiedFile);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// pDialog is created in onPreExecute before doInBackground runs, so it is set when
		// progress arrives.
		pDialog.setMessage(progress[0]);
	}

	@Override
	protected void onPreExecute() {
		pDialog = new ProgressDialog(mContext);
		// The dialog cannot be cancelled, so the user cannot dismiss it while the tags are being
		// written.
		pDialog.setCancelable(false);
		pDialog.show();
	}

}
