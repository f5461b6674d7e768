/*
 * Downloads one URL into a timestamped GPX file under the "download" subfolder of the configured
 * export folder. A partial wake lock and a horizontal progress dialog are held while it runs.
 * onPreExecute acquires the lock and shows the dialog. doInBackground streams the body in 4 KB
 * chunks and publishes percentages when the length is known. onPostExecute or onCancelled releases
 * the lock and dismisses the dialog. On success the absolute file path is broadcast with the
 * DOWNLOAD_FINISHED action under the INTENT_PATH_TO_TRACK extra; on failure a toast is shown.
 */
package com.garlenix.android.tmt.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class TrackDownloadTask extends AsyncTask<String, Integer, String> {
	private static final String LOGTAG = TrackDownloadTask.class.getSimpleName();
	public static final String INTENT_PATH_TO_TRACK = "pathToTrack";
	/**
	 * Concatenating the Class object uses its toString, so the action reads "class " plus the
	 * fully qualified name, followed by ".IMPORT_FINISHED".
	 */
	public static final String DOWNLOAD_FINISHED = 
			TrackDownloadTask.class + ".IMPORT_FINISHED";
	
	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	
	protected ProgressDialog mProgressDialog;

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// The first update switches the dialog from an indeterminate spinner to a 0 to 100 bar;
		// repeating these calls on later updates changes nothing.
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected String doInBackground(String... url) {
		InputStream input = null;
		OutputStream output = null;
        HttpURLConnection connection = null;
        File targetFile = null;
        
        try {
            // Only the first argument is used.
            URL u = new URL(url[0]);
            // Firebase Performance instrumentation wraps the connection; the cast assumes an HTTP
            // or HTTPS URL.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            connection.connect();

            // Expect HTTP 200 OK, so we don't mistakely save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(LOGTAG, "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                // This returns before any file is created, so onPostExecute shows the
                // download-failed toast.
                return null;
            }

            // This will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // If the folder cannot be created, opening the output stream below throws and the
            // catch block returns null.
            File downloadFolder = getDownloadFolder();
            targetFile = 
            		new File(
            				downloadFolder, 
            				"Track_" + TrackMyTrip.FILENAME_FORMATTER.format(new Date()) + ".gpx");
            
            output = new FileOutputStream(targetFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    output.close();
                    targetFile.delete();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            return targetFile.getAbsolutePath();
        } catch (Exception e) {
            // A non-null output means the file was opened, so targetFile is set and the partial
            // file can be deleted.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
                targetFile.delete();
            }
            return null;
        } finally {
            // The finally block runs on every return path, including success, closing the streams
            // and disconnecting.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Releases the lock acquired in onPreExecute. onCancelled releases it when the task is
		// cancelled.
		mWakeLock.release();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		// Null covers every failure in doInBackground: a non-200 status, a cancelled read or any
		// exception.
		if (result != null) { 
			Intent startIntent = new Intent(DOWNLOAD_FINISHED);
			startIntent.putExtra(INTENT_PATH_TO_TRACK, result);
			// Receivers registered for DOWNLOAD_FINISHED get the absolute path of the GPX file.
			mContext.sendBroadcast(startIntent);
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onCancelled() {
		mWakeLock.release();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	public TrackDownloadTask(Context context) {
		mContext = context;
	}

	private File getDownloadFolder() {
		// The path is built by string concatenation: an export folder of "/tmt" gives the external
		// storage root followed by "/tmt/download".
		File sdcard = Environment.getExternalStorageDirectory();
		TrackerStateManager mgr = new TrackerStateManager(mContext);

		String exportRoot = mgr.getExportFolder();
		exportRoot = exportRoot + "/download";
		exportRoot = exportRoot.trim();

		File exportRootDir =
				new File(sdcard + exportRoot);
		if (!exportRootDir.exists() && !exportRootDir.mkdirs()) {
			Log.w(LOGTAG, "Directory ["+exportRootDir.getAbsolutePath() +"] does not exist and cannot be created");
		}
		
		return exportRootDir;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user 
        // presses the power button during download
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
             getClass().getName());
        // The lock has no timeout, so it stays held until onPostExecute or onCancelled releases it.
        mWakeLock.acquire();
        mProgressDialog = new ProgressDialog(mContext);
        String msg = mContext.getResources().getString(R.string.download_in_progress);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // No cancel listener is set here, so dismissing the dialog with back does not by itself
        // cancel the task.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }
}
