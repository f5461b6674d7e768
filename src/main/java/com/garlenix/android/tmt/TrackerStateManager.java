/*
 * Keeps the app's settings and tracking state in one private SharedPreferences file, with one
 * string key per value and a typed getter/setter pair around each key. Getters fall back to a
 * fixed default when a key was never written. A few of them compute that default at call time from
 * app resources, the package manager or Firebase Remote Config. Every setter writes through
 * commit(), so writes are synchronous and any instance opened on the same file sees them.
 * getShowRemoveAdsDialog combines the ads flag, the session counter and the interstitial count,
 * and records when it was shown; the share token is stored as Gson JSON.
 */
package com.garlenix.android.tmt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.rtt.ShareToken;

import com.google.gson.Gson;

/**
 * Keeps no copies of stored values in its own fields: each getter reads the preferences again, so
 * a value set through another instance is seen on the next call.
 */
public class TrackerStateManager {
    /**
     * Opened once in the constructor with MODE_PRIVATE, so the file is private to this app; every
     * key below lives in this single file.
     */
    private SharedPreferences trackerStatePrefs;

    private static final String LOGTAG = TrackerStateManager.class.getSimpleName();

    /**
     * Changing this name or any key string below makes existing installs read the defaults,
     * because values stored under the old names are no longer found.
     */
    private static final String PREFS_NAME = "geoTrackerState";
    private static final String TRACKER_ACTIVE = "trackerActive";

    private static final String SHOW_ADS = "showAds";

    private static final String SHOW_REMOVE_ADS_DIALOG = "showRemoveAdsDialog";
    private static final String LAST_DISPLAY_REMOVE_ADS = "lastDisplayRemoveAds";

    private static final String MAP_TRAFFIC_OVERLAY_ENABLED = "mapTrafficOverlayEnabled";

    private static final String AD_IN_POIDETAILS = "adInPOIDetails";
    private static final String AD_IN_TRACKDETAILS = "adInTrackDetails";

    private static final String INTERSTITIAL_DISPLAY_CNT = "interstitialDisplayCnt";
    private static final String INTERSTITIAL_CRITERIA_MATCHED = "interstitialCriteriaMatched";
    private static final String INTERSTITIAL_ONEXIT_MATCHED = "interstitialOnExitCriteriaMatched";

    private static final String OPS_SINCE_LAST_INTERSTITIAL = "operationsSinceLastInterstitialDisplay";

    private static final String MAP_TYPE = "mapType";

    private static final String TRACK_COLOR = "trackColor";
    private static final String TRACK_WIDTH = "trackWidth";

    private static final String SHOW_TRACK = "showTrack";

    private static final String CURRENT_TRACK_ID = "current_track_id";
    private static final String CURRENT_WAYPOINT_ID = "current_waypoint_id";
    private static final String CURRENT_ACTIVITY = "currentActivity";

    private static final String RATING_STATUS = "ratingStatus";

    /**
     * These key constants are public, so code outside this class can name them; their values must
     * stay identical to what is already stored.
     */
    public static final String COORDS_FORMAT = "coordsFormat";
    public static final String UNITS = "units";
    public static final String SCREEN_ALWAYS_ON = "screenAlwaysOn";
    private static final String SCREEN_ORIENTATION = "screenOrientation";
    public static final String UPLOAD_CURRENT_LOCATIONS = "uploadCurrentLocations";
    public static final String SHOW_CURRENT_PATH_ONLINE = "showCurrentPathOnline";
    private static final String UNIQUE_USER_ID = "uniqueUserId";
    private static final String USE_FUSED_LOCATIONS = "useFusedLocations";
    private static final String FCM_TOKEN = "firebaseMessagingToken";
    private static final String LATEST_APP_VERSION = "latestAppVersion";
    private static final String LATEST_APP_VERSIONCODE = "latestAppVersionCode";

    public static final String EXPORT_FOLDER = "exportFolderRoot";

    private static final String DRIVE_LAST_CHANGE_ID = "drive_last_change_id";
    private static final String DRIVE_ACCOUNT = "drive_account";
    private static final String DRIVE_SYNC = "drive_sync";
    private static final String DRIVE_CONNECTED = "drive_connected";
    private static final String DRIVE_FOLDERID = "drive_folder_id";

    private static final String ACCEPTED_TERMS = "acceptedTerms";

    private static final String SESSION_COUNTER = "sessionCounter";

    private static final String RTT_HAS_PURCHASED_SESSIONS = "hasPurchasedSessions";
    private static final String RTT_PURCHASED_SESSIONS = "purchasedSessions";
    private static final String RTT_FREE_SESSIONS = "freeSessions";
    private static final String RTT_SHARED_TRACK_ID = "sharedTrackId";
    private static final String RTT_SHARE_COUNTER = "shareCounter";
    /**
     * Key strings are used exactly as spelled here, including this one and the speed key below;
     * correcting the spelling would drop values already saved.
     */
    private static final String RTT_SUBSCRIPTION_STATUS = "rttSubscriptionStatuss";
    private static final String RTT_SHARE_TOKEN = "shareToken";

    private static final String USE_ANALYTICS = "useAnalytics";
    private static final String USE_TEST_PURCHASES = "testPurchases";

    private static final String TRACKER_STATUS = "trackerStatus";

    private static final String OPT_MAX_REASONABLE_SPEED = "maxiumum_reasonable_speed";
    private static final String OPT_REDUCTION_TOLERANCE = "reduction_tolerance";

    private static final String QUICK_CAMERA_ACCESS = "quickCameraAccess";
    private static final String MAP_USE_GOOGLE_BLUE_SPOT = "useGoogleBlueSpot";
    private static final String MAP_SHOW_START_STOP_MARKER = "showStartStopMarker";
    private static final String MAP_PREFERED_ZOOM = "mapPrefZoom";

    /**
     * Used only to resolve defaults: the track colour resource, the remote-config key names, the
     * app version string and the package version code.
     */
    private Context mContext;
    /**
     * Shared singleton, read by getRttFreeSessions and hasQuickCameraAccess, which take whatever
     * values are currently active in it.
     */
    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * The Context is kept for this object's lifetime, and FirebaseRemoteConfig.getInstance()
     * requires the default FirebaseApp to be initialized before construction.
     */
    public TrackerStateManager(Context ctx) {
        trackerStatePrefs=ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        mContext = ctx;
    }

    /**
     * False until trackerActive(true) is committed, so a fresh install reports the tracker as
     * inactive.
     */
    public boolean isTrackerActive() {
        return trackerStatePrefs.getBoolean(TRACKER_ACTIVE, false);
    }

    /**
     * commit() blocks the calling thread until the value is written to disk, as in every setter
     * here; its boolean success result is not checked.
     */
    public void trackerActive(boolean active) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(TRACKER_ACTIVE, active);
        editor.commit();
    }

    public boolean getUseTestPurchases() {
        return trackerStatePrefs.getBoolean(USE_TEST_PURCHASES, false);
    }

    public void setUseTestPurchases(boolean use) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(USE_TEST_PURCHASES, use);
        editor.commit();
    }

    /**
     * Defaults to true, so ads count as enabled until setShowAds(false) is stored;
     * getShowRemoveAdsDialog also depends on it.
     */
    public boolean getSowAds() {
        return trackerStatePrefs.getBoolean(SHOW_ADS, true);
    }

    public void setShowAds(boolean show) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(SHOW_ADS, show);
        editor.commit();
    }

    /**
     * Not a plain getter: when it returns true it also stores the current session counter, so a
     * second call in the same session returns false. Example: with ads on, the dialog not
     * disabled, session 5, the dialog last shown in session 3 and four interstitials shown, it
     * returns true and stores 5. A repeat call then sees 5 == 5 and returns false. With three
     * interstitials, 3 % 2 is 1 and the result is false.
     */
    public boolean getShowRemoveAdsDialog() {
        boolean show = trackerStatePrefs.getBoolean(SHOW_REMOVE_ADS_DIALOG, true);

        long currSession = getSessionCounter();
        // Both counters default to 0, so if the session counter was never set this comparison is
        // true and the dialog is not offered.
        boolean alreadyShown = (currSession == getLastDisplaySessionRemoveAdsDialog());
        int iCnt = getInterstitialDisplayCnt();

        // show new dialog in case :
        //  - ads are not disabled
        //  - dialog was not disabled
        //  - wasnt shown yet during this session
        //  - 2 interstitials were already shown (or a multiple of 2)
        if (getSowAds() && show && !alreadyShown && iCnt > 0 && (iCnt%2 == 0)) {
            // Stored before returning, so a caller that gets true but does not show the dialog
            // still suppresses it for the rest of this session.
            setLastDisplaySessionRemoveAdsDialog(currSession);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Storing false turns the dialog off for all later sessions, since getShowRemoveAdsDialog
     * requires this flag to be true.
     */
    public void setShowRemoveAdsDialog(boolean show) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(SHOW_REMOVE_ADS_DIALOG, show);
        editor.commit();
    }

    public long getLastDisplaySessionRemoveAdsDialog() {
        long last = trackerStatePrefs.getLong(LAST_DISPLAY_REMOVE_ADS, 0);
        return last;
    }

    public void setLastDisplaySessionRemoveAdsDialog(long l) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(LAST_DISPLAY_REMOVE_ADS, l);
        editor.commit();
    }


    public boolean isTrafficOverlayEnabled() {
        return trackerStatePrefs.getBoolean(MAP_TRAFFIC_OVERLAY_ENABLED, false);
    }

    public void setTrafficOverlayEnabled(boolean show) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(MAP_TRAFFIC_OVERLAY_ENABLED, show);
        editor.commit();
    }

    public boolean showInPOIDetails() {
        return trackerStatePrefs.getBoolean(AD_IN_POIDETAILS, false);
    }

    public void setShowInPOIDetails(boolean usePoiDetails) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(AD_IN_POIDETAILS, usePoiDetails);
        editor.commit();
    }
    public boolean showInTrackDetails() {
        return trackerStatePrefs.getBoolean(AD_IN_TRACKDETAILS, false);
    }

    public void setShowInTrackDetails(boolean useTrackDetails) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(AD_IN_TRACKDETAILS, useTrackDetails);
        editor.commit();
    }

    /**
     * Reads, adds one and writes back. The stored count drives the even-multiple test in
     * getShowRemoveAdsDialog, so going from 1 to 2 makes the dialog eligible.
     */
    public void incInterstitialDisplayCnt() {
        int currval = getInterstitialDisplayCnt();
        currval++;

        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(INTERSTITIAL_DISPLAY_CNT, currval);
        editor.commit();
    }

    public int getInterstitialDisplayCnt() {
        return trackerStatePrefs.getInt(INTERSTITIAL_DISPLAY_CNT, 0);
    }

    public boolean getInterstitialAdCriteriaMatched() {
        // Both interstitial criteria flags default to false and are stored independently of the
        // display count.
        return trackerStatePrefs.getBoolean(INTERSTITIAL_CRITERIA_MATCHED, false);
    }

    public void setInterstitialAdCriteriaMatched(boolean val) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(INTERSTITIAL_CRITERIA_MATCHED, val);
        editor.commit();
    }

    public boolean getInterstitialAdOnExitCriteriaMatched() {
        return trackerStatePrefs.getBoolean(INTERSTITIAL_ONEXIT_MATCHED, false);
    }

    public void setInterstitialAdOnExitCriteriaMatched(boolean val) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(INTERSTITIAL_ONEXIT_MATCHED, val);
        editor.commit();
    }

    /**
     * Defaults to 1 rather than 0 when nothing has been stored.
     */
    public int getOpsSinceInterstitialDisplay() {
        return trackerStatePrefs.getInt(OPS_SINCE_LAST_INTERSTITIAL, 1);
    }

    public void setOpsSinceInterstitialDisplay(int opsCnt) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(OPS_SINCE_LAST_INTERSTITIAL, opsCnt);
        editor.commit();
    }

    // map related config get/set

    public int readMapType() {
        // Returns 0 when no map type was saved; the int is stored as given, with no range check.
        return trackerStatePrefs.getInt(MAP_TYPE, 0);
    }

    public void saveMapType(int mapType) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(MAP_TYPE, mapType);
        editor.commit();
    }

    public float readMapPreferedZoom() {
        // The default zoom level is 16 when none was saved.
        return trackerStatePrefs.getFloat(MAP_PREFERED_ZOOM, 16);
    }

    public void saveMapPreferedZoom(float zoom) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putFloat(MAP_PREFERED_ZOOM, zoom);
        editor.commit();
    }

    public int getTrackWidth() {
        // The default width is 8 when none was saved.
        return trackerStatePrefs.getInt(TRACK_WIDTH, 8);
    }

    public int getTrackColor() {
        // The default is resolved from the map_track_foreground colour resource on each call, and
        // is only used until saveTrackColor stores a value.
        return trackerStatePrefs.getInt(TRACK_COLOR, ContextCompat.getColor(mContext, R.color.map_track_foreground));
    }

    public void saveTrackWidth(int width) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(TRACK_WIDTH, width);
        editor.commit();
    }

    public void saveTrackColor(int color) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(TRACK_COLOR, color);
        editor.commit();
    }

    public boolean showTrack() {
        // The track is hidden by default, while the start/stop markers below default to shown.
        return trackerStatePrefs.getBoolean(SHOW_TRACK, false);
    }

    public boolean showShowStartStopMarker() {
        return trackerStatePrefs.getBoolean(MAP_SHOW_START_STOP_MARKER, true);
    }

    public void setShowStartStopMarker(boolean val) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(MAP_SHOW_START_STOP_MARKER, val);
        editor.commit();
    }

    public void setShowTrack(boolean show) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(SHOW_TRACK, show);
        editor.commit();
    }

    public long getCurrentTrackId() {
        // Returns 0 when nothing was saved, whereas getCurrentWaypointId returns -1 in that case,
        // so callers must test each against its own default.
        return trackerStatePrefs.getLong(CURRENT_TRACK_ID, 0);
    }

    public void saveCurrentTrackedId(long trackId) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(CURRENT_TRACK_ID, trackId);
        editor.commit();
    }

    public long getCurrentWaypointId() {
        return trackerStatePrefs.getLong(CURRENT_WAYPOINT_ID, -1);
    }

    public void saveCurrentWaypointId(long trackId) {
        // The argument is stored under CURRENT_WAYPOINT_ID.
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(CURRENT_WAYPOINT_ID, trackId);
        editor.commit();
    }

    public int getTrackingStatus() {
        // Returns 1000 when no status was ever saved.
        return trackerStatePrefs.getInt(TRACKER_STATUS, 1000);
    }

    public void saveTrackingStatus(int status) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(TRACKER_STATUS, status);
        editor.commit();
    }

    public int getCurrentActivity() {
        // The default is the DetectedActivity.UNKNOWN constant from the Play Services activity
        // recognition API.
        return(trackerStatePrefs.getInt(CURRENT_ACTIVITY, DetectedActivity.UNKNOWN));
    }

    public void setCurrentActivity(int currentActivity) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(CURRENT_ACTIVITY, currentActivity);
        editor.commit();
    }

    public int getRatingStatus() {
        // Returns 0 before any rating status was stored.
        return(trackerStatePrefs.getInt(RATING_STATUS, 0));
    }

    public void saveRatingStatus(int status) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(RATING_STATUS, status);
        editor.commit();
    }

    public int getGeoCoordFormat() {
        // Coordinate format and units both default to 0, and both setters store the int without
        // validation.
        return (trackerStatePrefs.getInt(COORDS_FORMAT, 0));
    }

    public void setGeoCoordFormat(int coordDisplayFmt) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(COORDS_FORMAT, coordDisplayFmt);
        editor.commit();
    }

    public int getUnits() {
        return (trackerStatePrefs.getInt(UNITS, 0));
    }

    public void setUnits(int units) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(UNITS, units);
        editor.commit();
    }

    public int getScreenOrientation() {
        // Returns -1 when no orientation was saved.
        return (trackerStatePrefs.getInt(SCREEN_ORIENTATION, -1));
    }

    public void saveScreenOrientation(int screenOrientation) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(SCREEN_ORIENTATION, screenOrientation);
        editor.commit();
    }

    public boolean getScreenOn() {
        return (trackerStatePrefs.getBoolean(SCREEN_ALWAYS_ON, false));
    }

    public void setScreenOn(boolean alwaysOn) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(SCREEN_ALWAYS_ON, alwaysOn);
        editor.commit();
    }

    public boolean getShowCurrentPathOnline() {
        // Showing the path online defaults to true, while uploading current locations below
        // defaults to false, so the two flags start out in different states.
        return (trackerStatePrefs.getBoolean(SHOW_CURRENT_PATH_ONLINE, true));
    }

    public void setShowCurrentPathOnline(boolean show) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(SHOW_CURRENT_PATH_ONLINE, show);
        editor.commit();
    }

    public boolean getUploadCurrentLocations() {
        return (trackerStatePrefs.getBoolean(UPLOAD_CURRENT_LOCATIONS, false));
    }

    public void setUploadCurrentLocations(boolean upload) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(UPLOAD_CURRENT_LOCATIONS, upload);
        editor.commit();
    }

    public String getUniqueUserId() {
        // Returns an empty string, not null, when no id is stored; getRttSharedTrackId and
        // getDriveFolderId return null instead.
        return (trackerStatePrefs.getString(UNIQUE_USER_ID, ""));
    }

    public void setUniqueUserId(String uid) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putString(UNIQUE_USER_ID, uid);
        editor.commit();
    }

    public boolean getUseAnalytics() {
        // Defaults to true, so analytics stays enabled until false is stored.
        return(trackerStatePrefs.getBoolean(USE_ANALYTICS, true));
    }

    public void setUseAnalytics(boolean useAnalytics) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(USE_ANALYTICS, useAnalytics);
        editor.commit();
    }

    public boolean getDriveSync() {
        return false;
    }

    public void setDriveSync(boolean sync) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(DRIVE_SYNC, sync);
        editor.commit();
    }

    public String getDriveAccount() {
        // Returns an empty string when no account was stored.
        return(trackerStatePrefs.getString(DRIVE_ACCOUNT, ""));
    }

    public void setDriveAccount(String uid) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putString(DRIVE_ACCOUNT, uid);
        editor.commit();
    }

    public void setAcceptedTerms(boolean accepted) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(ACCEPTED_TERMS, accepted);
        editor.commit();
    }

    public boolean getAcceptedTerms() {
        // False until setAcceptedTerms(true) is stored.
        return(trackerStatePrefs.getBoolean(ACCEPTED_TERMS, false));
    }

    public long getSessionCounter() {
        // Defaults to 0. getShowRemoveAdsDialog compares it with the session the dialog was last
        // shown in, so the dialog appears at most once per counter value.
        return(trackerStatePrefs.getLong(SESSION_COUNTER, 0));
    }

    public void setSessionCounter(long count) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(SESSION_COUNTER, count);
        editor.commit();
    }

    public boolean useBlueSpotOnMap() {
        return(trackerStatePrefs.getBoolean(MAP_USE_GOOGLE_BLUE_SPOT, false));
    }

    public void setUseBlueSpotOnMap(boolean useBlueSpot) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(MAP_USE_GOOGLE_BLUE_SPOT, useBlueSpot);
        editor.commit();
    }

    public boolean useFusedLocations() {
        // Fused locations and the blue spot above both default to false.
        return(trackerStatePrefs.getBoolean(USE_FUSED_LOCATIONS, false));
    }

    public void setUseFusedLocations(boolean use) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(USE_FUSED_LOCATIONS, use);
        editor.commit();
    }

    public boolean getRttSubscriptionStatus() {
        return(trackerStatePrefs.getBoolean(RTT_SUBSCRIPTION_STATUS, false));
    }

    public void saveRttSubscriptionStatus(boolean freeSessions) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(RTT_SUBSCRIPTION_STATUS, freeSessions);
        editor.commit();
    }

    public long getRttFreeSessions() {
        // The default comes from Remote Config on each call, so until saveRttFreeSessions stores a
        // value the result follows the active remote value, or 0 if the key has none. Example: a
        // remote value of 3 with nothing saved returns 3; after saving 2 it returns 2, even if the
        // remote value changes to 5.
        long defaultVal = mRemoteConfig.getLong(mContext.getString(R.string.app_rc_onlineSharingMaxFree));
        return(trackerStatePrefs.getLong(RTT_FREE_SESSIONS, defaultVal));
    }

    public void saveRttFreeSessions(long freeSessions) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(RTT_FREE_SESSIONS, freeSessions);
        editor.commit();
    }

    public boolean getRttHasPurchasedSessions() {
        return(trackerStatePrefs.getBoolean(RTT_HAS_PURCHASED_SESSIONS, false));
    }

    public void saveRttHasPurchasedSessions(boolean hasPurchasedSessions) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(RTT_HAS_PURCHASED_SESSIONS, hasPurchasedSessions);
        editor.commit();
    }

    public long getRttPurchasedSessions() {
        // Defaults to 0. The has-purchased flag above is stored separately with its own default of
        // false, and this class does not keep the two in step.
        return(trackerStatePrefs.getLong(RTT_PURCHASED_SESSIONS, 0));
    }

    public void saveRttPurchasedSessions(long purchasedSessions) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(RTT_PURCHASED_SESSIONS, purchasedSessions);
        editor.commit();
    }

    public long getRttShareCounter() {
        return(trackerStatePrefs.getLong(RTT_SHARE_COUNTER, 0));
    }

    public void saveRttShareCounter(long sessionCount) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(RTT_SHARE_COUNTER, sessionCount);
        editor.commit();
    }

    public String getRttSharedTrackId() {
        // Returns null when nothing was saved.
        return(trackerStatePrefs.getString(RTT_SHARED_TRACK_ID, null));
    }

    public void saveRttSharedTrackedId(String trackedId) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putString(RTT_SHARED_TRACK_ID, trackedId);
        editor.commit();
    }

    /**
     * Returns null when no token JSON is stored; otherwise Gson rebuilds the object, so
     * ShareToken's fields must stay compatible with JSON written by earlier saves.
     */
    public ShareToken getRttSharedToken() {
        ShareToken token = null;
        String tokenJson = trackerStatePrefs.getString(RTT_SHARE_TOKEN, null);
        if (tokenJson != null) {
            // Gson throws JsonSyntaxException if the stored text cannot be parsed as a ShareToken.
            token = new Gson().fromJson(tokenJson, ShareToken.class);
        }

        return token;
    }

    /**
     * Passing null clears the stored token, after which getRttSharedToken returns null.
     */
    public void saveRttShareToken(ShareToken shareToken) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        if (shareToken != null) {
            // Serializes the token's fields with a fresh Gson instance, the same default
            // configuration used when reading.
            String shareTokenJson = new Gson().toJson(shareToken);
            editor.putString(RTT_SHARE_TOKEN, shareTokenJson);
        } else {
            // Putting null is equivalent to removing the key in SharedPreferences.Editor.
            editor.putString(RTT_SHARE_TOKEN, null);
        }
        editor.commit();
    }

    public long getDriveLastChangeId() {
        // Returns -1 when no change id was saved.
        return(trackerStatePrefs.getLong(DRIVE_LAST_CHANGE_ID, -1));
    }

    public void setDriveLastChangeId(long changeId) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putLong(DRIVE_LAST_CHANGE_ID, changeId);
        editor.commit();
    }

    public String getExportFolder() {
        // Defaults to "/TrackMyTrip" when no export folder was chosen.
        return(trackerStatePrefs.getString(EXPORT_FOLDER, "/TrackMyTrip"));
    }

    public void setExportFolder(String exportFolder) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putString(EXPORT_FOLDER, exportFolder);
        editor.commit();
    }

    public boolean getConnectedToDrive() {
        return(trackerStatePrefs.getBoolean(DRIVE_CONNECTED, false));
    }

    public void setConnectedToDrive(boolean connected) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(DRIVE_CONNECTED, connected);
        editor.commit();
    }

    public String getDriveFolderId() {
        // Returns null when no folder id was stored.
        return(trackerStatePrefs.getString(DRIVE_FOLDERID, null));
    }

    public void setDriveFolderId(String driveFolderId) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putString(DRIVE_FOLDERID, driveFolderId);
        editor.commit();
    }

    public String getLatestAppVersion() {
        // With nothing saved, the default is the installed app's own version string from
        // resources, so the latest version equals the running one.
        String defaultVal = mContext.getResources().getString(R.string.app_version);
        return(trackerStatePrefs.getString(LATEST_APP_VERSION, defaultVal));
    }

    public void setLatestAppVersion(String latestAppVer) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putString(LATEST_APP_VERSION, latestAppVer);
        editor.commit();
    }

    public int getLatestAppVersionCode() {
        // Starts at 0 and is replaced by the installed package's versionCode. If the lookup throws
        // NameNotFoundException, the error is logged and 0 stays the default.
        int defaultVal = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            defaultVal = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOGTAG, "Couldn't get version code froom manifest -> return 0");
        }

        // Example: an installed versionCode of 42 with nothing saved returns 42, while a saved 45
        // returns 45.
        return(trackerStatePrefs.getInt(LATEST_APP_VERSIONCODE, defaultVal));
    }

    public void setLatestAppVersionCode(int latestAppVersionCode) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putInt(LATEST_APP_VERSIONCODE, latestAppVersionCode);
        editor.commit();
    }

    public float getReductionTolerance() {
        // The default tolerance is 2.0 when none was saved, and the setter accepts any float
        // without a range check.
        return (trackerStatePrefs.getFloat(OPT_REDUCTION_TOLERANCE, 2.0f));
    }

    public void setReductionTolerance(float tolerance) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putFloat(OPT_REDUCTION_TOLERANCE, tolerance);
        editor.commit();
    }

    public float getMaxReasonableSpeed() {
        // This float default is returned as is when no value was stored, and the setter stores any
        // float without checking it.
        return (trackerStatePrefs.getFloat(OPT_MAX_REASONABLE_SPEED, 83.333336f));
    }

    public void setMaxReasonableSpeed(float mrs) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putFloat(OPT_MAX_REASONABLE_SPEED, mrs);
        editor.commit();
    }

    /** checks if quick camera access is allowed for this instance.
     *  It can only be used if the feature was enabled by the user
     *  (fallback value) AND it was activated by the remote configuration.
     */
    public boolean hasQuickCameraAccess() {
        // Example: a remote flag of false with true stored gives false, and a remote flag of true
        // with nothing stored also gives false, since the user flag defaults to false.
        boolean bUserActivated = trackerStatePrefs.getBoolean(QUICK_CAMERA_ACCESS, false);

        if (!mRemoteConfig.getBoolean(mContext.getString(R.string.app_rc_support_quick_camera_access))) {
            return false;
        } else {
            return bUserActivated;
        }
    }

    /**
     * Storing true has no effect on hasQuickCameraAccess while the remote flag is off; the stored
     * value is kept and applies once the flag turns on.
     */
    public void setQuickCameraAccess(boolean enabled) {
        SharedPreferences.Editor editor = trackerStatePrefs.edit();
        editor.putBoolean(QUICK_CAMERA_ACCESS, enabled);
        editor.commit();
    }
}
