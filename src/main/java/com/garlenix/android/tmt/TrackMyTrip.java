/*
 * Application subclass that, on start, keeps the application context in a static field and
 * registers itself with AppRegistry, so code without a Context can reach it. It tracks the resumed
 * activity through lifecycle callbacks, creates one preferences provider on first use, and sets
 * remote-config defaults after initializing Firebase. Its static helpers format dates and
 * durations, build folders under a storage root that depends on the Android version, hand out
 * FileProvider URIs, and apply the screen settings stored by TrackerStateManager. Several helpers
 * that take no Context read sAppContext, so they depend on onCreate having run.
 */
package com.garlenix.android.tmt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.api.IAppContext;
import com.garlenix.android.tmt.api.IPreferences;
import com.garlenix.android.tmt.prefs.AppPreferences;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The application: holds the application context and the app-wide helpers (formatters, folders,
 * file URIs, screen settings). At start it sets the remote-config defaults and registers itself as
 * the app context (preferences provider, current activity).
 */
public class TrackMyTrip extends Application implements IAppContext {
    private static final String LOGTAG = "TrackMyTrip";

    public static final boolean DEBUG = false;

    public static final String FILE_PROVIDER_AUTHORITY = "com.garlenix.android.tmt.fileprovider";
    public static final String REQUEST_SWITCH_CURRENT_TRACK = "com.garlenix.android.tmt.REQUEST_SWITCH_CURRENT_TRACK";

    public static final String OSM_MAPNIK_TILE_PROVIDER_URL = "https://tile.openstreetmap.org/{z}/{x}/{y}.png";
    public static final String MAPQUEST_MAPNIK_TILE_PROVIDER_URL = OSM_MAPNIK_TILE_PROVIDER_URL;

    /** JPEG quality (0..100) of shared images. */
    public static final int SHARE_IMAGE_COMPRESSION = 90;

    /** Time stamps in exported files and JSON: ISO 8601, UTC. */
    public static final SimpleDateFormat EXPORTER_FORMATTER = utcFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * File-name stamps use the device's default time zone, unlike the UTC exporter, and contain no
     * colons, so they stay valid inside file names.
     */
    public static final SimpleDateFormat FILENAME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    // reads the exported form and its variants with fractions of a second or an offset (ignored)
    private static final SimpleDateFormat IMPORT_FORMATTER = utcFormat("yyyy-MM-dd'T'HH:mm:ss");

    public enum TRACKING_STATUS { INITIAL, CREATED, STARTED, PAUSED, STOPPED }

    /**
     * Static copy of the application context that lets static helpers work without a Context
     * argument; it is null until onCreate runs.
     */
    private static Context sAppContext;
    private IPreferences mPrefProvider;
    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so the static helpers work for everything that runs after this point.
        sAppContext = getApplicationContext();
        AppRegistry.registerAppContext(this);
        // Keeps mCurrentActivity pointing at the resumed activity; only the resume and pause
        // callbacks do anything.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { mCurrentActivity = activity; }
            @Override public void onActivityPaused(Activity activity) {
                // Clears the field only when the pausing activity is the tracked one, so a late
                // pause of an older activity cannot wipe a newer reference.
                if (mCurrentActivity == activity) mCurrentActivity = null;
            }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        // FirebaseRemoteConfig.getInstance needs a default FirebaseApp, so initialization must
        // come first.
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public Application getApplication() {
        return this;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    /** One preferences provider for the app, made on first use. */
    @Override
    public IPreferences getPrefProvider() {
        if (mPrefProvider == null) {
            // The provider is built once and then reused for every caller.
            mPrefProvider = new AppPreferences(this);
        }
        return mPrefProvider;
    }

    /** The activity in the foreground, or null between a pause and the next resume. */
    @Override
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        // The US locale keeps digits and separators independent of the device language, and UTC
        // makes the literal 'Z' of the export pattern true.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatDateTime(long millis) {
        // Uses the device locale and time zone, with a medium date and a short time; the result is
        // meant for display and is not parsed back.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    public static String formatDurationFromMilliseconds(long millis) {
        // Truncates to whole seconds before splitting; hours do not wrap at 24. For example,
        // 3,725,000 ms gives 3725 s, shown as 1:02:05, and 90,000,000 ms gives 25:00:00.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Synchronized because SimpleDateFormat keeps mutable state and this formatter is a single
     * shared instance; it throws ParseException when the text does not start with the pattern.
     */
    public static synchronized Date formatDateString(String date) throws ParseException {
        return IMPORT_FORMATTER.parse(date);
    }

    /**
     * Takes the same class lock as parsing because the formatter is shared; the output always ends
     * in Z, since the formatter is set to UTC.
     */
    public static synchronized String millisecToExportTimeString(long millis) {
        return EXPORTER_FORMATTER.format(new Date(millis));
    }

    public static boolean isDebugVerison() {
        // Reads the debuggable flag of the installed package, not the DEBUG constant, and needs
        // sAppContext to be set.
        return (sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Applies the screen settings (always on, orientation) to an activity. */
    public static void checkScreen(Activity activity) {
        // Reads the stored settings on every call, so a change takes effect the next time an
        // activity calls this, as both activities here do from onCreate.
        TrackerStateManager tsm = new TrackerStateManager(activity);
        if (tsm.getScreenOn()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // The flag is also cleared explicitly, so the window always matches the current
            // setting instead of keeping an earlier flag.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        int orientation = tsm.getScreenOrientation();
        // A stored -1 means no preference and maps to unspecified, which leaves the choice to the
        // system; any other value is passed on as an ActivityInfo orientation constant.
        activity.setRequestedOrientation(orientation == -1 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : orientation);
    }

    public static Point getScreenWidth(Context context) {
        // The Point holds both display dimensions: x is the width and y is the height.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** From Android 10 on, files go to the app's own folder and need no storage permission. */
    public static boolean useAppSpecificStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getApplicationPath(Context context) {
        if (useAppSpecificStorage()) {
            return context.getExternalFilesDir(null).getAbsolutePath();
        }
        // Before Android 10, the root is the shared-storage root joined by plain string
        // concatenation with the export folder from settings, so that stored folder name needs a
        // leading separator.
        return Environment.getExternalStorageDirectory() + new TrackerStateManager(context).getExportFolder();
    }

    private static File folder(Context context, String name) {
        File dir = new File(getApplicationPath(context), name);
        // The result of mkdirs is not checked: the File is returned whether the folder already
        // existed, was created, or could not be created.
        dir.mkdirs();
        return dir;
    }

    public static File getTrackFolder(Context context, long trackId) {
        // One subfolder per track id; for example, id 42 gives tracks/42 under the application
        // path.
        return folder(context, "tracks/" + trackId);
    }

    public static File getTrackPhotosFolder(long trackId) {
        // Uses the static context instead of a parameter, so it works without a Context but only
        // after onCreate.
        return folder(sAppContext, "photos/" + trackId);
    }

    public static File getImageFolder(Context context) {
        return folder(context, "images");
    }

    public static File getScreenshotsFolder() {
        return folder(sAppContext, "screenshots");
    }

    public static File getSharedTrackFolder() {
        return folder(sAppContext, "shared");
    }

    public static File getTmpFolder(Context context) {
        // Sits in the internal cache directory rather than under the application path, so it needs
        // no storage permission on any version, and the system may clear it.
        File dir = new File(context.getCacheDir(), "tmp");
        dir.mkdirs();
        return dir;
    }

    /** A photo outside the app's own folder needs the storage permission to be read. */
    public static boolean storedInLegacyPhotoFolder(String path) {
        // True only for paths under shared storage but outside the app's external files folder; a
        // photo in the app's own folder returns false, even though that folder also lies under
        // shared storage.
        return !path.startsWith(sAppContext.getExternalFilesDir(null).getAbsolutePath())
                && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void mediaScanFile(String path) {
        // Null MIME types let the scanner infer each file's type, and no completion callback is
        // registered.
        MediaScannerConnection.scanFile(sAppContext, new String[]{path}, null, null);
    }

    public static Uri getUriForFile(File file) {
        // getUriForFile throws IllegalArgumentException unless the authority matches a declared
        // FileProvider and the file lies in one of its configured paths.
        return FileProvider.getUriForFile(sAppContext, FILE_PROVIDER_AUTHORITY, file);
    }

    public static Uri getUriForTmpPhotoFile(Activity activity, File file) {
        // Builds the same kind of URI, with the caller's activity as the Context instead of the
        // static one.
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
    }

    public static String getGoogleMapsLink(Context context, Location location) {
        // The coordinates are written as Java's default text form of a double, latitude first; the
        // context parameter is not read.
        return "https://maps.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude();
    }

    public static void startRating(Activity activity) {
        openUrlInBrowser(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void openUrlInBrowser(Activity activity, String url) {
        // If no installed app handles the URI, such as a market: link with no store app present,
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
