/*
 * Runs one Google Drive operation (connect, upload, download or file list) off the main thread
 * through GoogleDriveConnectAPI and hands the outcome to an IDriveAsyncConnectorCallback. The
 * constructor arguments fix the action. onPreExecute can show a progress dialog, and
 * doInBackground dispatches on mAction. Every operation connects first, and the connect records
 * its status in the shared mConnectorResults. onPostExecute copies the fields for that action into
 * the results and calls back. After a recoverable auth error it returns without calling back,
 * because a resolution activity was started whose result reaches the activity instead.
 */
package com.garlenix.android.tmt.drive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;
import com.garlenix.android.tmt.model.Track;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Task to perform Google Drive communication. List files, upload file etc.
 */
public class DriveCommunicationAsyncTask extends AsyncTask<Void, String, Boolean> {

    private static final String LOGTAG = "DriveCommunicationAsyncTask";

    /**
     * Action codes; doInBackground dispatches on the four non-negative ones.
     */
    public static final int NO_ACTION = -1;

    public static final int CONNECT_ACTION = 0;

    public static final int UPLOAD_ACTION = 1;

    public static final int DOWNLOAD_ACTION = 2;

    public static final int LIST_ACTION = 3;

    /**
     * Request code for the recovery screen started on a recoverable auth error; the activity that
     * started the task receives it in onActivityResult.
     */
    public static final int RECOVERABLE_REQUEST_CODE = 0;

    public int mAction;

    public String mAccount;

    private String mFileName;

    private java.io.File mFile;

    private String mMimeType;

    /**
     * True unless one of the two constructors that take showProgress turns it off.
     */
    private boolean mShowProgress = true;

    private Activity mActivity;

    /**
     * Created only in onPreExecute when mShowProgress is true, so it is null otherwise.
     */
    private ProgressDialog pDialog;

    private IDriveAsyncConnectorCallback mCallback;

    /**
     * One results object per task. connectToDrive sets its status on the worker thread;
     * onPostExecute fills the remaining fields on the main thread and passes it to the callback.
     */
    private DriveConnectorResults mConnectorResults = new DriveConnectorResults();

    private GoogleDriveConnectAPI mDriveAPI = GoogleDriveConnectAPI.getInstance();

    /**
     * Folder id from the connect; copied into the results only for CONNECT_ACTION.
     */
    public String mFolderId;

    private File mDriveFile;

    private String mDriveFileId;

    /**
     * Set only by the track upload constructor, and returned unchanged in the results for upload
     * and download; a download task leaves it null.
     */
    private Track mTrack;

    /**
     * Content stream from downloadFile, handed to the callback still open; nothing in this task
     * closes it.
     */
    private InputStream mFileInputStream;

    private Map<String, File> mFiles;

    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    /**
     * Takes only an account and an action code, so it suits CONNECT_ACTION and LIST_ACTION, which
     * need no file fields.
     */
    public DriveCommunicationAsyncTask(Activity activity, String account, int action,
            IDriveAsyncConnectorCallback callback) {
        mActivity = activity;
        mAccount = account;
        mAction = action;
        mCallback = callback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mActivity);
    }

    /**
     * Upload with no Track; the progress dialog is always shown.
     */
    public DriveCommunicationAsyncTask(Activity activity, String account, String filename, java.io.File file,
            String mimeType, IDriveAsyncConnectorCallback callback) {
        mActivity = activity;
        mAccount = account;
        mFileName = filename;
        mFile = file;
        mMimeType = mimeType;
        mAction = UPLOAD_ACTION;
        mCallback = callback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mActivity);
    }

    /**
     * Upload that carries a Track, which is passed back in the results, and lets the caller hide
     * the progress dialog.
     */
    public DriveCommunicationAsyncTask(Activity activity, boolean showProgress, String account, Track track,
            String filename, java.io.File file, String mimeType, IDriveAsyncConnectorCallback callback) {
        mActivity = activity;
        mAccount = account;
        mTrack = track;
        mFileName = filename;
        mFile = file;
        mMimeType = mimeType;
        mAction = UPLOAD_ACTION;
        mCallback = callback;
        mShowProgress = showProgress;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mActivity);
    }

    /**
     * Downloads the Drive file with the given id; mTrack stays null.
     */
    public DriveCommunicationAsyncTask(Activity activity, boolean showProgress, String account, String driveFileId,
            IDriveAsyncConnectorCallback callback) {
        mActivity = activity;
        mAccount = account;;
        mDriveFileId = driveFileId;
        mAction = DOWNLOAD_ACTION;
        mCallback = callback;
        mShowProgress = showProgress;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mActivity);
    }

    /**
     * Gets the account's folder id from GoogleDriveConnectAPI.connectToDrive and records the
     * outcome in mConnectorResults.status. Both recoverable auth exceptions start the intent they
     * carry under RECOVERABLE_REQUEST_CODE and mark STATUS_RESOLVABLE_ERROR; any other exception
     * marks STATUS_UNKNOWN_ERROR. Returns true only on success, after logging the connect event.
     */
    private boolean connectToDrive() {
        try {
            mFolderId = mDriveAPI.connectToDrive(mActivity, mAccount);
        } catch (UserRecoverableAuthException e) {
            Log.e(LOGTAG, "connectToDrive: UserRecoverableAuthException detected " +
                    "(starting resolution activity)");
            // Let the user resolve the error in the resolution activity
            mConnectorResults.status = DriveConnectorResults.STATUS_RESOLVABLE_ERROR;
            // The result of this screen goes to mActivity's onActivityResult, never back into this
            // task.
            mActivity.startActivityForResult(e.getIntent(), RECOVERABLE_REQUEST_CODE);
            return false;
        } catch (UserRecoverableAuthIOException e) {
            // Let the user resolve the error in the resolution activity
            Log.e(LOGTAG, "connectToDrive:UserRecoverableAuthIOException detected " +
                    "(starting resolution activity)");
            // This catch must stay ahead of the IOException one, because
            // UserRecoverableAuthIOException is an IOException subclass. In the same way,
            // UserRecoverableAuthException extends GoogleAuthException and is caught first.
            mConnectorResults.status = DriveConnectorResults.STATUS_RESOLVABLE_ERROR;
            mActivity.startActivityForResult(e.getIntent(), RECOVERABLE_REQUEST_CODE);
            return false;
        } catch (IOException e) {
            Log.e(LOGTAG, "connectToDrive: IOException detected");
            mConnectorResults.status = DriveConnectorResults.STATUS_UNKNOWN_ERROR;
            return false;
        } catch (GoogleAuthException e) {
            Log.e(LOGTAG, "connectToDrive: GoogleAuthException detected");
            mConnectorResults.status = DriveConnectorResults.STATUS_UNKNOWN_ERROR;
            return false;
        } catch (Exception e) {
            Log.e(LOGTAG, "connectToDrive: unkown detected");
            mConnectorResults.status = DriveConnectorResults.STATUS_UNKNOWN_ERROR;
            return false;
        }
        mConnectorResults.status = DriveConnectorResults.STATUS_SUCCESS;

        /* Firebase Control: log event */
        if (mFirebaseAnalyticsControl != null) {
            mFirebaseAnalyticsControl.logConnectGoogleDrive(mAccount);
        }

        return true;
    }

    /**
     * Connects, then fetches the file metadata by id and opens its content stream. A connect
     * failure returns false with its status already set. Any later exception is swallowed and
     * returns false, and onPostExecute then marks it as an unknown error.
     */
    private boolean downloadFileFromDrive() {
        try {
            if (!connectToDrive()) {
                return false;
            }
            // publishProgress is called on the worker thread; onProgressUpdate applies the text on
            // the main thread.
            publishProgress(mActivity.getResources().getString(R.string.google_drive_progress_download) + " ...");
            mDriveFile = mDriveAPI.downloadDriveFile(mDriveFileId);
            mFileInputStream = mDriveAPI.downloadFile(mDriveFile);

            /* Firebase Control: log event */
            if (mFirebaseAnalyticsControl != null) {
                mFirebaseAnalyticsControl.logGoogleDriveOperation(
                        "download_track"
                );
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Connects, then keeps the map returned by getAppFolderFiles for the LIST_ACTION results; a
     * failure is logged and returns false.
     */
    private boolean loadFileListFromDrive() {
        try {
            if (connectToDrive()) {
                publishProgress(mActivity.getResources().getString(R.string.google_drive_progress_list) + " ...");
                mFiles = mDriveAPI.getAppFolderFiles(mActivity);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error occured while fetching file list from Googel Drive");
            return false;
        }

        /* Firebase Control: log event */
        if (mFirebaseAnalyticsControl != null) {
            mFirebaseAnalyticsControl.logGoogleDriveOperation(
                    "download_file_list"
            );
        }

        return true;
    }

    /**
     * Connects, then uploads mFile under mFileName with mMimeType and keeps the returned Drive
     * File for the results. Any exception returns false without logging.
     */
    private boolean uploadFileToDrive() {
        try {
            if (!connectToDrive()) {
                return false;
            }

            publishProgress(mActivity.getResources().getString(R.string.google_drive_progress_upload) + " ...");
            mDriveFile = mDriveAPI.uploadDriveFile(mFileName, mFile, true, mMimeType);

            /* Firebase Control: log event */
            if (mFirebaseAnalyticsControl != null) {
                mFirebaseAnalyticsControl.logGoogleDriveOperation(
                        "upload_track"
                );
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be canceled, so it stays up until onPostExecute. It starts with the
        // connect text, and each operation replaces it through publishProgress.
        if (mShowProgress) {
            pDialog = new ProgressDialog(mActivity);
            pDialog.setCancelable(false);
            pDialog.setMessage(mActivity.getResources().getString(R.string.google_drive_progress_connect) + " ...");
            pDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean res = false;

        switch(mAction) {
            case UPLOAD_ACTION:
                res = uploadFileToDrive();
                break;
            case CONNECT_ACTION:
                res = connectToDrive();
                break;
            case DOWNLOAD_ACTION:
                res = downloadFileFromDrive();
                break;
            case LIST_ACTION:
                res = loadFileListFromDrive();
                break;
            // Any other value, including NO_ACTION, returns false. onPostExecute then reports
            // STATUS_UNKNOWN_ERROR and disconnects, because the status is still at its initial 0.
            default:
                break;
        }
        return res;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Does nothing when no dialog was shown or no text was passed.
        if (mShowProgress) {
            if (pDialog != null) {
                if (values != null && values.length>0) {
                    pDialog.setMessage(values[0]);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The dialog is dismissed before the early return below, so it also closes when a
        // recoverable error leaves the callback uncalled.
        if (mShowProgress) {
            if (pDialog != null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }
        // With no callback, the results are dropped and nothing is disconnected, even on failure.
        if (mCallback != null) {
            mConnectorResults.action = mAction;
            mConnectorResults.account = mAccount;

            // On success, only the fields for the current action are set. For example, a
            // CONNECT_ACTION run yields folderId while driveFile, track, fileInputStream and files
            // stay null.
            if (aBoolean) {
                switch (mAction) {
                    case CONNECT_ACTION:
                        mConnectorResults.folderId = mFolderId;
                        break;
                    case UPLOAD_ACTION:
                        mConnectorResults.driveFile = mDriveFile;
                        mConnectorResults.track = mTrack;
                        break;
                    case DOWNLOAD_ACTION:
                        mConnectorResults.driveFile = mDriveFile;
                        mConnectorResults.track = mTrack;
                        mConnectorResults.fileInputStream = mFileInputStream;
                        break;
                    case LIST_ACTION:
                        mConnectorResults.files = mFiles;
                        break;
                    default:
                        break;
                }
            }
            else {
                // Any other failure drops the drive connection before the callback is told. A
                // failure after a successful connect still holds STATUS_SUCCESS, so it is set here.
                if (mConnectorResults.status != DriveConnectorResults.STATUS_RESOLVABLE_ERROR) {
                    mConnectorResults.status = DriveConnectorResults.STATUS_UNKNOWN_ERROR;
                    mDriveAPI.disconnect();
                }
                else {
                    // Recoverable error: no callback from this task, because the outcome arrives
                    // later through the activity's onActivityResult.
                    return;
                }
            }
            mCallback.onDriveAcyncActionFinished(mConnectorResults);
        }
    }

    /**
     * Plain holder passed to the callback. status holds one of the STATUS_ codes and starts at 0,
     * STATUS_SUCCESS, until connectToDrive or onPostExecute sets it.
     */
    public static class DriveConnectorResults {
        public static final int STATUS_SUCCESS = 0;

        public static final int STATUS_UNKNOWN_ERROR = 1;

        public static final int STATUS_RESOLVABLE_ERROR = 2;

        /**
         * The task's account, set for every outcome that reaches the callback.
         */
        public String account;

        public int status;

        public String folderId;

        /**
         * The task's action code, copied in onPostExecute on both success and failure.
         */
        public int action;

        public File driveFile;

        public Track track;

        public InputStream fileInputStream;

        /**
         * Result of getAppFolderFiles, set only for a successful LIST_ACTION.
         */
        public Map<String,File> files;
    }
}
