package com.garlenix.android.tmt.drive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.garlenix.android.tmt.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Keeps one Drive connection plus the ids of the app folder and its photo folder, shared through
 * getInstance().
 */
public class GoogleDriveConnectAPI {

    // Google Drive specific important directives...
    public static final String DRIVE_SCOPE="https://www.googleapis.com/auth/drive";
    /**
     * Fill %s with the app label. Matches only untrashed folders directly under the Drive root.
     */
    public static final String APP_FOLDER_QUERY = "'root' in parents and title = '%s' and mimeType = 'application/vnd.google-apps.folder' and trashed = false";
    /**
     * Fill %s with a parent folder id. Lists every untrashed child, folders included.
     */
    public static final String APP_FOLDER_FILES_QUERY = "'%s' in parents and trashed = false";

    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String LOGTAG = "GoogleDriveConnectAPI";

    private static final String ACCOUNT_TYPE = "com.google";

    // public information...
    public Drive drive = null;
    public String driveAccountName = "";
    public String folderId = null; // if found this will hold the id of the application folder located in the google drives root...
    public String photoFolderId = null; // same as folderId but where we are storing photos...

    private static GoogleDriveConnectAPI mInstance;

    public static Account[] getAccounts(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        return accounts;
    }

    public static Drive getDriveService(Context context, GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName(
                context.getResources().getString(R.string.app_label)).setRootUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("drive_root_url", context.getString(R.string.drive_root_url))).build();
    }

    /**
     * Retrieve all File resources of a list request, following the page tokens.
     *
     * @param request The Drive list request.
     * @param skipSharedWithMe Whether files shared with the user are left out.
     * @return Map of File resources keyed by file id.
     */
    @SneakyThrows
    private static Map<String, File> getFiles(Drive.Files.List request, boolean skipSharedWithMe) {
        // Keyed by id, so an id repeated across pages keeps only its last File.
        Map<String, File> result = new HashMap<String, File>();
        do {
            FileList files = request.execute();

            for (File file : files.getItems()) {
                // When skipSharedWithMe is false every item is kept; otherwise only items without
                // a shared-with-me date are kept.
                if (!skipSharedWithMe || file.getSharedWithMeDate() == null) {
                    result.put(file.getId(), file);
                }
            }

            // A null or empty next-page token ends the loop after the last page.
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null &&
                request.getPageToken().length() > 0);

        return result;
    }

    public static GoogleAccountCredential getGoogleAccountCredential(Context context, String accountName, String scope)
            throws GoogleAuthException, IOException {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
                Arrays.asList(scope));
        credential.setSelectedAccountName(accountName);
        // Fetching the token here makes authorization errors show up now rather than on the first
        // Drive request.
        credential.getToken();
        return credential;
    }

        public static GoogleDriveConnectAPI getInstance() {
            // Created lazily on the first call and reused afterwards.
            if (mInstance == null) {
                mInstance = new GoogleDriveConnectAPI();
            }
            return mInstance;
        }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException,
            IOException {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
                Arrays.asList(scope));
        credential.setSelectedAccountName(accountName);
        return credential.getToken();
    }

    private GoogleDriveConnectAPI() {

    }

    /**
     * Connects to Google Drive on behalf of the the given Google User Account
     * which is referenced by driveAccountName.  This Account name is one that
     * is registered on the device.  If the user is already connected to this
     * Google Drive Account name, no new Drive service is created.
     *
     * In addition we ensure that the application folder exists in the Google
     * Drive root and that the photo folder exists within it.
     *
     * @param context The activity context.
     * @param driveAccountName The Google Drive User Account name.
     * @return The id of the application folder.
     * @throws GoogleAuthException No token: Google Services unavailable, or the user must grant access
     * @throws IOException Thrown if there is a problem with the Drive API.
     */
    public String connectToDrive(Context context, String driveAccountName) throws GoogleAuthException,
            IOException {

        GoogleAccountCredential ec;

        ec = getGoogleAccountCredential(context, driveAccountName, GoogleDriveConnectAPI.DRIVE_SCOPE);

        if (ec == null) {
            return null;
        }

        // make sure we're not already connected to the specified account name,
        // if so we don't have to do much...

        if (drive == null || !this.driveAccountName.equals(driveAccountName)) {
            // not already connected, make a connection now...
            this.drive = GoogleDriveConnectAPI.getDriveService(context, ec);
            this.driveAccountName = driveAccountName;
            folderId = null;
            photoFolderId = null;
        }

        // lastly we make sure the application folder is setup within the
        // google drive account...

        if (folderId == null) {
            File appFolder = getAppFolder(context);
            folderId = appFolder.getId();
        }

        // now get the id for the photo folder within our app folder...
        if (photoFolderId == null) {
            File photoFolder = getPhotoFolder(context);
            photoFolderId = photoFolder.getId();
        }

        return folderId;
    }

    public void disconnect () {
        drive = null;
        driveAccountName = null;
        folderId = null;
        photoFolderId = null;
    }

    @SneakyThrows
    public File downloadDriveFile(String fileId) {
        return drive.files().get(fileId).execute();
    }

    /**
     * Download a file's content.
     *
     * @param file Drive File instance.
     * @return InputStream containing the file's content, or {@code null}
     *         if the file has no download URL.
     */
    @SneakyThrows
    public InputStream downloadFile(File file) {
        // A null or empty download URL yields null rather than an exception. The caller owns any
        // returned stream and must close it.
        if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
            GenericUrl gu = new GenericUrl(file.getDownloadUrl());
            HttpResponse resp = drive.getRequestFactory().buildGetRequest(gu).execute();
            return resp.getContent();
        } else {
            // The file doesn't have any content stored on Drive.
            return null;
        }
    }

    @SneakyThrows
    public File getAppFolder(Context context) {
        String appLabel = context.getString(R.string.app_label);

        // If several folders match, the first one not shared with the user is used.
        FileList result = drive.files().list()
                .setQ(String.format(Locale.US, APP_FOLDER_QUERY, appLabel))
                .execute();
        for (File f : result.getItems()) {
            if (f.getSharedWithMeDate() == null) {
                return f;
            }
        }

        // No parents are set, so Drive creates the folder in the root, where the query above
        // looks.
        File folder = new File();
        folder.setTitle(appLabel);
        folder.setMimeType(FOLDER_MIME_TYPE);

        folder = drive.files().insert(folder).execute();
        return folder;
    }

    public Map<String, File> getAppFolderFiles(Context context) {
        return getFolderFiles(context, folderId);
    }

    @SneakyThrows
    public Map<String, File> getFolderFiles(Context context, String parentId) {
        // Shared-with-me items are left out, and all result pages are merged.
        Map<String, File> items = null;
        Drive.Files.List fileRequest = drive.files().list()
                .setQ(String.format(Locale.US, APP_FOLDER_FILES_QUERY, parentId));
        items = getFiles(fileRequest, true);
        return items;
    }

    @SneakyThrows
    public File getPhotoFolder(Context context) {

        String photoFolderName = context.getString(R.string.google_drive_photos_foldername);

        // get a list of all the files in our application folder...
        Map<String, File> appFolderItems = getAppFolderFiles(context);

        // do any of these files match the photoFolderName, if so return that
        // directory...
        for (Map.Entry<String, File> e : appFolderItems.entrySet()) {
            File f = e.getValue();

            // Only a folder with the exact title counts. A regular file with the same name is
            // ignored and a new folder is created.
            if (f.getMimeType().equals(FOLDER_MIME_TYPE) &&
                    f.getTitle().equals(photoFolderName)) {
                return f;
            }
        }

        // if we didn't find the folder then make it now...

        File folder = new File();
        folder.setTitle(photoFolderName);
        folder.setMimeType(FOLDER_MIME_TYPE);
        ParentReference pr = new ParentReference();
        pr.setId(folderId);
        List<ParentReference> parents = new ArrayList<ParentReference>();
        parents.add(pr);
        folder.setParents(parents);

        folder = drive.files().insert(folder).execute();
        return folder;
    }

    /**
     * Uploads a file into the application folder, or into the photo folder
     * for JPEG images.
     *
     * @param remoteFilename The title of the file on Google Drive.
     * @param fileToUpload The local file to upload.
     * @param retry Whether a failed upload should be retried.
     * @param mimeType The MIME type of the file.
     * @return The File object.
     * @throws IOException Thrown if the operation fails.
     */
    @SneakyThrows
    public File uploadDriveFile(String remoteFilename, java.io.File fileToUpload,
                              boolean retry, String mimeType) {
        try {

            File body = new File();
            body.setTitle(remoteFilename);
            body.setMimeType(mimeType);

            ParentReference dirRef = new ParentReference();
            // JPEG uploads go to the photo folder, and every other type goes to the app folder.
            // Both ids must be set by connectToDrive first.
            dirRef.setId( (mimeType.equals("image/jpeg")) ? photoFolderId : folderId);
            List<ParentReference> parents = new ArrayList<ParentReference>();
            parents.add(dirRef);
            body.setParents(parents);

            FileContent mediaContent = new FileContent(mimeType, fileToUpload);

            File file = drive.files().insert(body, mediaContent).execute();
            return file;
        } catch (UserRecoverableAuthIOException e) {
            throw e;
        } catch (IOException e) {
            // The retry call passes retry=false, so there are at most two attempts.
            if (retry) {
                // retry a second time...
                return uploadDriveFile(remoteFilename, fileToUpload, false, mimeType);
            } else {
                e.printStackTrace();
                // The checked IOException escapes through @SneakyThrows even though the method
                // does not declare it.
                throw e;
            }
        }
    }
}
