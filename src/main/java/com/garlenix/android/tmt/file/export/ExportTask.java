/*
 * Runs one track export on a background task and reports the result on the UI thread. onPreExecute
 * may show a progress dialog. doInBackground first resolves the track folder, then calls
 * exportLocationsToExternalStorage, which loads any missing segments and locations from the track.
 * It writes the chosen format, JSON, GPX, KML, KMZ or CSV, to either the given temp file or a new
 * file in the track folder. It then copies that file into the public Downloads collection.
 * onPostExecute shows an error alert on failure, and on success hands the track and file name to
 * the callback.
 */
package com.garlenix.android.tmt.file.export;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.drive.IExportCallback;
import com.garlenix.android.tmt.exception.ExportException;
import com.garlenix.android.tmt.file.FileHelper;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the work necessary to export a track. Export types supported are:
 * - JSON
 * - GPX
 * - KML
 * - KMZ
 * - CSV
 *
 * The input of this class is the following:
 *        String      fileType              Accepted values are: "JSON", "GPX", "KML", "KMZ", "CSV"
 *
 *        Track       track                 The track object to be exported
 *
 *        List<TrackerLocation> locations   An ArrayList of the location to be exported.
 *                                          If null is submitted, then all the locations associated
 *                                          with the track will be exported.
 *
 * The output of this class is the following:
 * If an error occurred, an AlertDialog is shown and it's up to the user to discard it.
 *
 **/
public class ExportTask extends AsyncTask<Void, String, Boolean> {

      /**
       * When set, the export is written here instead of to a new file in the track folder.
       */
      private File mTmpFile = null;
      /**
       * Set in doInBackground before any export work; both the output path and the error log read
       * it.
       */
      private File exportExtFileDir;
      /**
       * The temp-file constructors change this to EXPORT_TMP_FILE; both values lead to the same
       * export path.
       */
      private int mExportDestination = Exporter.EXPORT_EXTERNAL_SD;
      protected Context mContext;
      private String mFileType;
      private String mFilename;
      private Track mTrack;
      private boolean mShowProgress = true;
      private IExportCallback mCallback;
      /**
       * A null list here is filled from the track when the export runs.
       */
      List<Segment> mTrackSegments=null;
      List<TrackerLocation> mTrackLocationsOut=null;

      private OutputStream mDriveOutputStream;



      protected ProgressDialog dialog;
      private static final String LOGTAG = ExportTask.class.getSimpleName();

      /**
       * Takes the export file name from the temp file. Progress stays at its default of true.
       */
      public ExportTask(Context context, Track track, String fileType, File tmpFile,
                        IExportCallback callback) {

            mContext = context;
            mTrack = track;
            mFilename = tmpFile.getName();
            mFileType = fileType;
            mTmpFile = tmpFile;
            mCallback = callback;

            mExportDestination = Exporter.EXPORT_TMP_FILE;
      }

      public ExportTask(Context context, Track track, String fileType, File tmpFile,
                        boolean showProgress, IExportCallback callback) {

            mContext = context;
            mTrack = track;
            mFilename = tmpFile.getName();
            mFileType = fileType;
            mTmpFile = tmpFile;
            mCallback = callback;

            mExportDestination = Exporter.EXPORT_TMP_FILE;
            mShowProgress = showProgress;
      }

      /**
       * Exports the given segments and locations to a generated file name in the track folder,
       * without a progress dialog.
       */
      public ExportTask(Context context, Track track, List<Segment> trackSegments, List<TrackerLocation> locations,
                        String fileType, IExportCallback callback) {
            mContext = context;
            mTrack = track;
            mTrackLocationsOut = locations;
            mTrackSegments = trackSegments;
            mFilename = FileHelper.buildFilename(track, fileType);
            mFileType = fileType;
            mExportDestination = Exporter.EXPORT_EXTERNAL_SD;
            mCallback = callback;
            mShowProgress = false;
      }

      /**
       * Leaves the lists null, so the whole track's segments and locations are exported.
       */
      public ExportTask(Context context, Track track, String fileType,
                        IExportCallback callback) {
            mContext = context;
            mTrack = track;
            mFilename = FileHelper.buildFilename(track, fileType);
            mFileType = fileType;
            mExportDestination = Exporter.EXPORT_EXTERNAL_SD;
            mCallback = callback;
            mShowProgress = false;
      }

      /**
       * Like the temp-file constructors, but with caller-supplied segments and locations; progress
       * stays true.
       */
      public ExportTask(Context context, Track track, List<Segment> trackSegments, List<TrackerLocation> locations,
                        String fileType, File tmpFile, IExportCallback callback) {
            mContext = context;
            mTrack = track;
            mTrackLocationsOut = locations;
            mTrackSegments = trackSegments;
            mFilename = tmpFile.getName();
            mFileType = fileType;
            mTmpFile = tmpFile;
            mCallback = callback;

            mExportDestination = Exporter.EXPORT_TMP_FILE;
      }

      /**
       * Only MEDIA_MOUNTED counts as usable; a read-only or any other state is logged and yields
       * false.
       */
      private boolean checkExternalStorage() {
            String state = Environment.getExternalStorageState();

            String logMsg = null;

            if (state.equals(Environment.MEDIA_MOUNTED)) {
                  // We can read and write the media
                  return true;
            }

            if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                  logMsg = "External storage is read-only";
            } else {
                  logMsg = "External storage is unavailable";
            }

            Log.e(LOGTAG, logMsg);

            return false;
      }

      /**
       * From Android Q on, inserts a new Downloads entry with the file's name, MIME type and size,
       * and writes to the returned URI. Below Q, it builds a FileProvider URI for a file of the
       * same name in the public Downloads directory.
       */
      private void copyToDownloadsFolder(Context context, File sourceFile, String mimeType) {
            ContentResolver resolver = context.getContentResolver();
            Uri destinationUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  // Android 10 e superiore: usa MediaStore API
                  ContentValues values = new ContentValues();
                  values.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
                  values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                  values.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
                  destinationUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            } else {
                  // Android 9 o inferiore: usa FileProvider con un file pubblico
                  File downloadsDir = Environment.getExternalStoragePublicDirectory(
                          Environment.DIRECTORY_DOWNLOADS);
                  destinationUri = FileProvider.getUriForFile(
                          context,
                          "com.garlenix.android.tmt.fileprovider",
                          new File(downloadsDir, sourceFile.getName())
                  );
            }

            try (OutputStream outputStream = resolver.openOutputStream(destinationUri);
                 BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(sourceFile))) {

                  // Copies in chunks of 32 * 1024 = 32768 bytes; read returns -1 at the end of the
                  // file, which stops the loop.
                  byte[] buffer = new byte[32 * 1024];
                  int read;
                  while ((read = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                  }
                  outputStream.flush();
            } catch (Exception e) {
                  // Any failure is only logged, so a failed copy does not make the export report
                  // an error.
                  Log.e(LOGTAG, "Error writing to downloads folder: " + e.getMessage());
            }
      }

      private void exportLocationsToExternalStorage()
              throws ExportException {
            OutputStream outputStream = null;
            String sMimetype=null;

            if (!checkExternalStorage()) {
                  // A null message; the caller only sees that the export failed.
                  throw new ExportException(null);
            }

            if (mShowProgress && dialog != null) {
                  dialog.setIndeterminate(false);
                  dialog.setProgress(0);
            }

            try {
                  // Lists left null by the constructor are loaded from the track here, so the
                  // exporters below always get both lists.
                  if (mTrackLocationsOut == null) {
                        mTrackLocationsOut = mTrack.getTrackerLocations();
                  }
                  if (mTrackSegments == null) {
                        mTrackSegments = mTrack.getSegments();
                  }

                  File tfile = null;
                  // With a temp file the data goes there; otherwise a file named mFilename is
                  // created inside the track folder.
                  if (mTmpFile != null) {
                        outputStream = new BufferedOutputStream(new FileOutputStream(mTmpFile));
                        tfile = mTmpFile;
                  } else {

                        tfile = new File (exportExtFileDir, mFilename);

                        outputStream =
                                new BufferedOutputStream(new FileOutputStream(tfile));

                        Context ctx = TrackMyTrip.getAppContext();
                        Uri.fromFile(ctx.getFileStreamPath(tfile.getName()));
                  }

                  // Type names are matched exactly and are case-sensitive. An unknown type writes
                  // nothing and leaves sMimetype null, so the copy below is skipped.
                  if (mFileType.equals("JSON")) {
                        sMimetype="application/json";
                        JSONObject json = track2JSON(mTrack);

                        outputStream.write(json.toString().getBytes());
                  } else if (mFileType.equals("GPX")) {
                        sMimetype = "application/gpx+xml";
                        locations2GPX(outputStream);
                  } else if (mFileType.equals("KML")) {
                        sMimetype = "application/vnd.google-earth.kml+xml";
                        locations2KML(outputStream);
                  } else if (mFileType.equals("KMZ")) {
                        sMimetype = "application/vnd.google-earth.kmz";
                        locations2KMZ(outputStream);
                  } else if (mFileType.equals("CSV")) {
                        sMimetype = "text/csv";
                        locations2CSV(outputStream);
                  }
                  // The copy reads the file from disk, so the buffered data must be flushed first;
                  // the stream itself is closed later, in finally.
                  if (sMimetype!=null) {
                      // write buffered data to the file before copying it
                      outputStream.flush();
                      copyToDownloadsFolder(TrackMyTrip.getAppContext(), tfile, sMimetype);
                  }

            } catch (Exception e) {
                  // Every exception from this block, including ExportException from an exporter,
                  // is wrapped into a new ExportException with the same message.
                  Log.e(LOGTAG, "Export to " + exportExtFileDir.getAbsolutePath() + " failed");
                  throw new ExportException(e.getMessage());
            } finally {
                  // Runs on both success and failure, so the file handle is released even when
                  // writing throws.
                  if (outputStream != null) {
                        try {
                              outputStream.close();
                        } catch (IOException e) {
                              Log.e(LOGTAG, "Unable to close output stream for export file");
                        }
                  }
            }
      }

      private void locations2CSV(OutputStream fout) throws ExportException {
            CsvFileExporter exp = new CsvFileExporter(mContext, mTrack, mTrackSegments, mTrackLocationsOut);
            exp.writeTrack(fout);
      }

      private void locations2GPX(OutputStream fout) throws ExportException {
            GpxFileExporter exp = new GpxFileExporter(mContext, mTrack, mTrackSegments, mTrackLocationsOut);
            exp.writeTrack(fout);
      }

      private void locations2KML(OutputStream fout) throws ExportException {
            KmlFileExporter exp = new KmlFileExporter(mContext, mTrack, mTrackSegments, mTrackLocationsOut);
            exp.writeTrack(fout);
      }

      private void locations2KMZ(OutputStream fout) throws ExportException {
            KmzFileExporter exp = new KmzFileExporter(mContext, mTrack, mTrackSegments, mTrackLocationsOut);
            // Only the KMZ path checks the boolean result; a false return becomes an
            // ExportException.
            if (!exp.writeTrack(fout)) throw new ExportException("KMZ export failed");
      }

      private JSONObject track2JSON(Track track) throws JSONException {
            return track.toJSON();
      }

      /**
       * Runs on the UI thread before doInBackground; dialog is created only when progress is
       * shown, so it can stay null.
       */
      @Override
      protected void onPreExecute() {
            if (mShowProgress) {
                  dialog = ProgressDialog.show(mContext, "",
                          mContext.getResources().getString(R.string.export_track_exporting));
            }
      }

      /**
       * When progress is shown, replaces the dialog text with the first string passed.
       */
      @Override
      protected void onProgressUpdate(String... args) {
            if (mShowProgress && args != null && args.length > 0) {
                  dialog.setMessage(args[0]);
            }
      }

      @Override
      protected Boolean doInBackground(Void... voids) {

            boolean success = true;
            try {

                  // Must happen before the export, which builds the output file path from this
                  // folder.
                  exportExtFileDir = TrackMyTrip.getTrackFolder(mContext,mTrack.getId());
                  if (mExportDestination == Exporter.EXPORT_EXTERNAL_SD ||
                          mExportDestination == Exporter.EXPORT_TMP_FILE) {
                        exportLocationsToExternalStorage();
                  }
                  // remove the track folder if it stayed empty
                  if (exportExtFileDir.listFiles().length == 0) {
                        exportExtFileDir.delete();
                  }
            } catch (ExportException e) {
                  success = false;
            }

            // The dialog is dismissed whether the export succeeded or failed.
            if (dialog != null && dialog.isShowing()) {
                  dialog.dismiss();
            }

            return success;
      }

      @Override
      protected void onPostExecute(Boolean result) {
            // Runs on the UI thread with the value from doInBackground; false shows an alert the
            // user must close.
            if (result.booleanValue() == false) {
                  //  Display error and let the user dismiss it
                  new AlertDialog.Builder(mContext)
                          .setTitle(android.R.string.dialog_alert_title)
                          .setMessage(mContext.getResources().getString(R.string.export_track_export_error))
                          .setIcon(android.R.drawable.ic_dialog_alert)
                          .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                      // Dismisses the alert only when the task was showing
                                      // progress.
                                      if (mShowProgress && dialogInterface != null) {
                                            dialogInterface.dismiss();
                                      }
                                }
                          }).show();
            }
            // The callback runs only after success, with the bare file name rather than a path.
            if (null != mCallback && result) mCallback.exported(mTrack, mFilename);
      }
}
