/*
 * Imports GPX, CSV, KML or KMZ track files on a background thread and reports the result. Each
 * constructor picks a source: a content URI, a file path, or a Drive file with an already open
 * stream. For URI and Drive sources, the stream is first copied into a file in the app cache
 * directory, and that path becomes mFilename. importLocationsFromExternalStorage then picks a
 * parser by mFileType and collects Track objects. onPostExecute judges success, may show a failure
 * dialog, stamps Drive ids, deletes cache copies, calls the callback and sends a local broadcast.
 */
package com.garlenix.android.tmt.file.importer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.services.drive.model.File;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.drive.IImportedCallback;
import com.garlenix.android.tmt.exception.ImportException;
import com.garlenix.android.tmt.file.importer.csv.CSVImporter;
import com.garlenix.android.tmt.file.importer.csv.CSVParserModelImpl;
import com.garlenix.android.tmt.file.importer.gpx.GpxImporter;
import com.garlenix.android.tmt.file.importer.gpx.GpxParserModelImpl;
import com.garlenix.android.tmt.file.importer.kml.KmlImporter;
import com.garlenix.android.tmt.file.importer.kml.KmlParserModelImpl;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.utils.FileSystemUtils;
import com.garlenix.android.tmt.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Progress values are messages for the dialog; a null result means the import failed before any
 * parser produced a list.
 */
public class TrackImportTask extends AsyncTask<Void, String, List<Track>> {
    private static final String LOGTAG_IMPORT = "TrackImport";

    /**
     * String.valueOf on a Class gives "class com.garlenix...TrackImportTask", so the action keeps
     * that "class " prefix. Receivers must match on these constants, not on a hand-written string.
     */
    public static final String IMPORT_FINISHED = String.valueOf(TrackImportTask.class) + ".IMPORT_FINISHED";
    /**
     * Sent instead of IMPORT_FINISHED only when the result list is null.
     */
    public static final String IMPORT_FAILED = String.valueOf(TrackImportTask.class) + ".IMPORT_FAILED";
    /**
     * Extra key on the IMPORT_FINISHED intent; it holds the string ids of the tracks that were
     * imported.
     */
    public static final String INTENT_TRACKS_IMPORTERD = "importedTracks";
    public static final String IMPORT_PROVIDER = "ImportedLocation";

    /**
     * Values for mImportDestination: only the SD destination requires mounted external storage,
     * and only the Drive destination requires a non-null mInputStream.
     */
    public static int IMPORT_EXTERNAL_SD = 0;
    public static int IMPORT_GOOGLE_DRIVE = 1;

    // Context for database and notifications
    protected Context mContext;

    // Callback if caller needs to have import result here again.
    private IImportedCallback mCallback =null;

    // ProgressDialog for import and presentation
    protected ProgressDialog dialog;

    // Handle to import file / filename
    private Uri mUri;
    /**
     * Path that the parsers read. The path constructor sets it directly; readText and readBianry
     * fill it with a cache copy. It stays null if the copy fails.
     */
    private String mFilename;
    /**
     * Compared case-sensitively with "GPX", "CSV", "KML" and "KMZ"; any other value fails the
     * import. "KMZ" also selects the byte copy instead of the line copy.
     */
    private String mFileType;
    private int mImportDestination = IMPORT_EXTERNAL_SD;
    /**
     * Either passed in by the Drive constructor or opened from mUri; the copy methods close it.
     */
    private InputStream mInputStream;
    private boolean mShowProgress;
    /**
     * Set only by the Drive constructor; its id is stored on every imported track.
     */
    private File mDriveFile;

    /**
     * The URI content is copied into the cache on the background thread before parsing. mDriveFile
     * stays null, and the SD storage check still applies.
     */
    public TrackImportTask(Context context, Uri importFile, String fileType) {
        mContext = context;
        mUri = importFile;
        mFilename = null;
        mFileType = fileType;
        mInputStream = null;
        mCallback = null;
        mImportDestination = IMPORT_EXTERNAL_SD;
        mShowProgress = true;
    }

    /**
     * The file is parsed in place, with mUri left null. The task deletes it only if the user
     * presses cancel in the failure dialog.
     */
    public TrackImportTask(Context context, String importFile, String fileType) {
        mContext = context;
        mFilename = importFile;
        mFileType = fileType;
        mInputStream = null;
        mCallback = null;
        mImportDestination = IMPORT_EXTERNAL_SD;
        mShowProgress = true;
    }

    /**
     * mUri stays null, so parsing reads only the cache copy made from the stream in
     * doInBackground.
     */
    public TrackImportTask(Context context, File driveFile, InputStream is, String fileType, IImportedCallback callback, boolean showProgress) {
        mContext = context;
        mFilename = null;
        mFileType = fileType;
        mInputStream = is;
        mCallback = callback;
        mImportDestination = IMPORT_GOOGLE_DRIVE;
        mShowProgress = showProgress;
        mDriveFile = driveFile;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress) {
            // Opens with an empty title and message; onProgressUpdate fills in the text later.
            dialog = ProgressDialog.show(mContext, "", "");
        }
    }

    @Override
    protected List<Track> doInBackground(Void... urls) {
        List<Track> importedTracks = null;
        try {
            // The stream is copied into a cache file, which sets mFilename. If the copy throws,
            // the error is logged and mFilename stays null, so the import below fails with
            // "Import file name not defined".
            if (mImportDestination == IMPORT_GOOGLE_DRIVE) {
                publishProgress(mContext.getResources().getString(R.string.reading_track_file) + " ...");
                try {
                    // KMZ archives are copied byte for byte; the text formats are copied line by
                    // line.
                    if (mFileType.equals("KMZ"))
                        readBianry();
                    else
                        readText();
                    } catch (IOException ex) {
                    Log.e(LOGTAG_IMPORT, "Copying the import stream into the cache failed", ex);
                }

            }
            Log.d(LOGTAG_IMPORT, "TrackImportTask: starting async import of file");
            // For a Drive import mInputStream is closed but not null by now, so the stream check
            // in the import passes whenever the copy succeeded.
            importedTracks = importLocationsFromExternalStorage();
        }
        catch (ImportException e) {
            // Just ignore exceptions, as the error is logged before throwing
        }
        // Dismissed whether or not the import succeeded, so the failure alert in onPostExecute is
        // shown alone.
        if (mShowProgress) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        return importedTracks;
    }

    @Override
    protected void onPostExecute(List<Track> importedTracks) {
        // Success needs a non-null list with no null entries. For example, a GPX import whose
        // model returns no track gives [null]: this counts as a failure, yet IMPORT_FINISHED is
        // still sent with an empty id list.
        boolean success = importFilesSuccess(importedTracks);
        if (!success) {
            if (mShowProgress) {
                AlertDialog.Builder importFailedAlert;
                // With a known file, cancel deletes that file and OK mails it as an attachment;
                // without one, only an acknowledgement is offered.
                if (mFilename != null) {
                    importFailedAlert = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.import_error_dialog_title)
                            .setMessage(mContext.getResources().getString(R.string.import_track_import_error))
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteTrackFile(mFilename);
                                    if (dialog != null) dialog.dismiss();
                                }
                            })
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            sendTrackFileViaMail();
                                            if (dialog != null) dialog.dismiss();
                                        }
                                    });
                } else {
                    importFailedAlert = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.import_error_dialog_title)
                            .setMessage(mContext.getResources().getString(R.string.import_track_import_error_no_mail))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (dialog != null) dialog.dismiss();
                                        }
                                    });
                }
                importFailedAlert.show();
            }
        }
        Intent intent = new Intent(IMPORT_FINISHED);
        if (importedTracks != null) {
            ArrayList<String> importedTracksIds = new ArrayList<String>();
            // Null entries are skipped, so the ids of the tracks that did import are still
            // reported when another track failed.
            for (Track importedTrack :importedTracks) {
                if (importedTrack == null) {
                    continue;
                }
                String trackUri = String.valueOf(importedTrack.getId());
                if (trackUri != null && !trackUri.equals("")) {                    
                    importedTracksIds.add(String.valueOf(importedTrack.getId()));
                }
                // Saves the Drive id on the track and persists it with update, so the track stays
                // linked to its source file.
                if (mDriveFile != null) {
                    importedTrack.setDriveId(mDriveFile.getId());
                    importedTrack.update();
                }
            }
            intent.putStringArrayListExtra(INTENT_TRACKS_IMPORTERD, importedTracksIds);
            // For Drive and content URI imports the cache copy is deleted unless the failure dialog
            // below offers to mail it.
            if ((mImportDestination == IMPORT_GOOGLE_DRIVE || mUri != null) && (success || !mShowProgress)) deleteTrackFile(mFilename);
        } else {
            // Replaces the action only when the list is null; a list holding nulls is still
            // broadcast as finished.
            intent = new Intent(IMPORT_FAILED);
        }
        Log.d(LOGTAG_IMPORT,
                "TrackImportTask: async import of file finished with success=" + success);

        // The callback gets the same success flag and list, and runs before the broadcast is sent.
        if (mCallback != null) {
            mCallback.imported(success, importedTracks);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (mShowProgress) {
            // Only the first message is shown. When mShowProgress is false the dialog is null, so
            // this guard is required.
            dialog.setMessage(progress[0]);
        }
    }

    /**
     * URI sources are copied first; then the preconditions are checked in order (a file name,
     * storage or stream), and one parser is chosen by type. Tracks are created through the parser
     * models with mContext, and KMZ failures roll back the tracks already made.
     */
    private List<Track> importLocationsFromExternalStorage() throws ImportException {
        List<Track> importedTracks = null;

        // Any failure to open or copy, including a provider that rejects the URI, becomes an
        // ImportException, so the caller returns null.
        if (mUri != null) {
            try {
                ContentResolver contentResolver = mContext.getContentResolver();
                mInputStream = contentResolver.openInputStream(mUri);
                if (mFileType.equals("KMZ"))
                    readBianry();
                else
                    readText();
            } catch (Exception e) {
                Log.e(LOGTAG_IMPORT, "Read file from URI failed");
                throw new ImportException(null);
            }
        }
        publishProgress(mContext.getResources().getString(R.string.import_track_importing) + " ...");

        if (mFilename == null) {
            Log.e(LOGTAG_IMPORT, "Import file name not defined");
            throw new ImportException(null);
        }
        else if (mImportDestination == IMPORT_EXTERNAL_SD && !checkExternalStorage()) {
            throw new ImportException(null);
        }
        else if (mImportDestination == IMPORT_GOOGLE_DRIVE && mInputStream == null) {
            Log.e(LOGTAG_IMPORT, "Import stream for Google Drive import not defined");
            throw new ImportException(null);
        }

        // GPX and CSV each give exactly one track, which may be null and then makes the import
        // count as failed.
        if (mFileType.equals("GPX")) {
            GpxParserModelImpl gpxParserModel = new GpxParserModelImpl(mContext, mFilename);
            GpxImporter.parseFileSAX(mFilename, gpxParserModel);
            importedTracks = new ArrayList<>();
            Track importedTrack = gpxParserModel.getTrack();
            importedTracks.add(importedTrack);            
        } else if (mFileType.equals("CSV")) {
            CSVParserModelImpl csvParserModel = new CSVParserModelImpl(mContext, mFilename);
            CSVImporter.parseFile(mFilename, csvParserModel);
            importedTracks = new ArrayList<>();
            Track importedTrack = csvParserModel.getTrack();
            importedTracks.add(importedTrack);
        } else if (mFileType.equals("KML")) {
            KmlParserModelImpl kmlParserModel = new KmlParserModelImpl(mContext, mFilename);
            KmlImporter.parseFileSAX(mFilename, kmlParserModel);
            importedTracks = new ArrayList<>();
            // A KML file may hold several tracks, and all of them are added.
            importedTracks.addAll(kmlParserModel.getTracks());
        } else if (mFileType.equals("KMZ")) {
            java.io.File kmzFile = new java.io.File(mFilename);
            // The archive is unpacked into its own folder, which is the cache directory for Drive
            // and URI imports.
            ZipUtils.UnzipResult zipResult = ZipUtils.unpackZipFile(kmzFile.getParent(), kmzFile.getName());
            if (zipResult.success) {
                ImportException importError = null;
                for (String kmlFilePath : zipResult.zipEntryPaths) {
                    String fileSuffix = FileSystemUtils.getFileExtension(kmlFilePath);
                    // Only entries whose suffix is "kml" in any case are parsed. After the first
                    // parse error, later entries are skipped but still deleted.
                    if (importError == null && fileSuffix != null && fileSuffix.toLowerCase().equals("kml")) {
                        KmlParserModelImpl kmlParserModel = new KmlParserModelImpl(mContext, kmlFilePath);
                        try {
                            KmlImporter.parseFileSAX(kmlFilePath, kmlParserModel);
                        } catch (ImportException e) {
                            importError = e;
                        }
                        // The list is created lazily. An archive with no KML entries leaves it
                        // null, which leads to IMPORT_FAILED without an exception.
                        if (importedTracks == null) importedTracks = new ArrayList<>();
                        importedTracks.addAll(kmlParserModel.getTracks());
                    }
                    // Every extracted entry is removed, whether it was parsed or not.
                    java.io.File importedKMLFile = new java.io.File(kmlFilePath);
                    if (importedKMLFile.exists())
                        importedKMLFile.delete();
                }
                // The folders created during unpacking are removed after the files, so no
                // extracted content remains in place.
                for (String  folderPath :zipResult.createdFolderPaths) {
                    java.io.File folder = new java.io.File(folderPath);
                    if (folder.exists()) {
                        FileSystemUtils.deleteFolder(folder);
                    }
                }
                // The failing entry already created the list, so it is non-null here. Tracks from
                // all parsed entries, the failing one included, are deleted before the error is
                // rethrown.
                if (importError != null) {
                    for (Track t : importedTracks) {
                        t.delete(true);
                    }
                    throw importError;
                }
            } else {
                // A failed unpack deletes the archive and returns null without throwing.
                kmzFile.delete();
            }
        } else {
            Log.e(LOGTAG_IMPORT, "Unknown filetype for import");
            throw new ImportException(null);
        }

        if (mShowProgress) {
            dialog.setIndeterminate(false);
            dialog.setProgress(0);
        }
        return importedTracks;
    }

    /**
     * Only MEDIA_MOUNTED passes. Read-only and all other states are logged and rejected.
     */
    private boolean checkExternalStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else  if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Log.e(LOGTAG_IMPORT, "External storage is read-only");
        } else {
            Log.e(LOGTAG_IMPORT, "External storage is unavailable");
        }
        return false;
    }

    /**
     * createTempFile with a null suffix appends random characters and ".tmp", so the name looks
     * like "driveImport_<uuid>.gpx<digits>.tmp". Lines are rewritten with "\n" endings using the
     * default charset.
     */
    private void readText() throws IOException {
        try {
            java.io.File textFile = java.io.File.createTempFile("driveImport_" + UUID.randomUUID().toString() + "." + mFileType.toLowerCase(), null, mContext.getCacheDir());
            BufferedReader br = new BufferedReader(new InputStreamReader(mInputStream));
            try (FileWriter fw = new FileWriter(textFile.getAbsoluteFile());
                 BufferedWriter bw = new BufferedWriter(fw)) {
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null)  {
                    bw.write(strCurrentLine + "\n");
                }
            }
            // Set only after the whole stream is written, so a failed copy leaves mFilename null.
            mFilename = textFile.getAbsolutePath();
        }
        finally {
            // Closes the source stream even when the write fails. The reader wrapping it is not
            // closed separately.
            mInputStream.close();
        }
    }

    /**
     * Joins lines without separators, so "a\nb" becomes "ab". The stream and reader are closed by
     * try-with-resources.
     */
    private String readTextFromUri(Uri uri) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = mContext.getContentResolver().openInputStream(uri) ;
        try (InputStream in = inputStream;
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Copies the stream into a cache file for the KMZ path; the whole content is held in memory
     * before it is written, so memory use grows with the archive size.
     */
    private void readBianry() throws IOException {
        java.io.File binaryFile = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            // createTempFile already creates a unique empty file. Deleting and recreating it
            // leaves it empty at the same path.
            binaryFile = java.io.File.createTempFile("driveImport." + mFileType.toLowerCase(), null, mContext.getCacheDir());
            if (binaryFile.exists()) {
                binaryFile.delete();
            }
            binaryFile.createNewFile();
            // Buffer the whole stream in memory before writing it to the temp file
            bos = new ByteArrayOutputStream();
            is = new BufferedInputStream(mInputStream);
            byte[] buf = new byte[8192];
            for (;;) {
                // read returns -1 at end of stream; otherwise the n bytes just read are appended
                // to the buffer.
                int n = is.read(buf);
                if (n == -1) {
                    break;
                }
                bos.write(buf, 0, n);
            }
            fos = new FileOutputStream(binaryFile.getAbsolutePath());
            bos.writeTo(fos);
            mFilename = binaryFile.getAbsolutePath();
        }
        finally {
            if (is != null) {
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
            // mInputStream is also closed through its wrapper "is"; this extra close covers a
            // failure that happens before that wrapper exists.
            if (mInputStream != null) {
                mInputStream.close();
            }
        }
    }

    /**
     * An empty list counts as success; for example, a KML file with no tracks gives [] and true.
     */
    private boolean importFilesSuccess(List<Track> importedTracks) {
        if (importedTracks != null) {
            for (Track track : importedTracks) {
                if (track == null) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignores a null name and files that are already gone, so it can run after the cleanup in
     * onPostExecute.
     */
    private void deleteTrackFile(String filename) {
        if (filename != null) {
            java.io.File trackFile = new java.io.File(filename);
            if (trackFile.exists()) {
                trackFile.delete();
            }
        }
    }

    /**
     * Prefers the last handler whose package ends in ".gm" or whose class name contains "gmail".
     * If none matches, the chooser lists every handler for text/plain.
     */
    private void sendTrackFileViaMail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        ResolveInfo gmailResolveInfo = null;
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(emailIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.endsWith(".gm") ||
                    resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                gmailResolveInfo = resolveInfo;
            }
        }
        if (gmailResolveInfo != null) {
            emailIntent.setClassName(
                    gmailResolveInfo.activityInfo.packageName,
                    gmailResolveInfo.activityInfo.name
            );
        }

        String eMail = mContext.getResources().getString(R.string.app_support_email);
        String intentSubject = mContext.getResources().getString(R.string.import_track_error_mail_subject);
        String intentText = mContext.getResources().getString(R.string.import_track_error_mail_text);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{eMail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, intentSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, intentText);

        // Attaches the file at mFilename, which is non-null because this is only reached from the
        // dialog branch that checks it.
        Uri uri = TrackMyTrip.getUriForFile(new java.io.File(mFilename));
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            mContext.startActivity(
                    Intent.createChooser(emailIntent, mContext.getResources().getString(R.string.share_chooser_title)));
        } catch (Exception e) {
            Log.e(LOGTAG_IMPORT, "Failed to send mail with attached track after import with failure");
        }
    }
}
