package com.garlenix.android.tmt.rtt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide client of the live-sharing server. It keeps the running share (token and shared
 * track id) in TrackerStateManager, tells the app about it with local broadcasts, drives
 * RealTimeLocationUpdater for a location share and talks HTTP + JSON to the server:
 * <pre>
 * POST   {base}tokens                      create or replace a share (token metadata)
 * PUT    {base}tokens/{token}              update the metadata (status)
 * DELETE {base}tokens/{token}              remove the share with its locations, POIs and photos
 * POST   {base}tokens/{token}/locations    publish a location     GET: all locations
 * POST   {base}tokens/{token}/pois         publish a POI          GET: all POIs
 * POST   {base}tokens/{token}/photos       upload a JPEG, answers {"url": ...}
 * GET    {base}users/{uid}/tokens          the shares of a user
 * </pre>
 * The base URL is the string resource rtt_server_url; a default preference of the same name
 * overrides it. Requests run one after another on a background thread, callbacks on the main
 * looper.
 */
public class RealTimeSharer {
    private static final String LOGTAG = RealTimeSharer.class.getSimpleName();
    private static final String PREF_SERVER_URL = "rtt_server_url";
    private static final int TIMEOUT = 15000;

    private static RealTimeSharer instance;

    private final Context mContext;
    private final TrackerStateManager mTrackerStateMgr;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // SharePOI's bitmap is local to the map and never travels
    private final Gson mGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return clazz == Bitmap.class;
        }
    }).create();

    private boolean mSharingActive = false;

    /**
     * Receives the answers of the three queries, on the main looper. A failed query answers with
     * an empty list.
     */
    public interface IRttShareTokens {
        void getSharingTokenCallback(List<ShareToken> shareTokens);

        void getSharingLocationsCallback(ShareToken shareToken, List<ShareLocation> shareLocations);

        void getSharingPOIsCallback(ShareToken shareToken, List<SharePOI> sharePOIs);
    }

    private RealTimeSharer(Context context) {
        mContext = context.getApplicationContext();
        mTrackerStateMgr = new TrackerStateManager(mContext);
    }

    public static synchronized RealTimeSharer getInstance(Context context) {
        if (instance == null) {
            instance = new RealTimeSharer(context);
        }
        return instance;
    }

    public boolean isSharingActive() {
        return mSharingActive;
    }

    public boolean isOnlineSharingPossible() {
        return FirebaseRemoteConfig.getInstance().getBoolean(mContext.getString(R.string.app_rc_onlineSharingEnabled));
    }

    /**
     * Starts the share of the given token: a track share publishes the fixes the tracker records
     * into the given track, a location share (track null) has RealTimeLocationUpdater publish the
     * device location every token.getUpdateInterval() ms.
     */
    public void startLiveTracking(final ShareToken token, final Track track) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean trackShare = ShareToken.SHARED_TYPE_TRACK.equals(token.getShareType());
                token.setSharingStatus(ShareToken.SHARING_STATUS_ACTIVE);
                mTrackerStateMgr.saveRttShareToken(token);
                mTrackerStateMgr.saveRttSharedTrackedId(track != null ? String.valueOf(track.getId()) : null);
                mSharingActive = true;
                send("POST", "tokens", token);
                if (!trackShare) {
                    RealTimeLocationUpdater.getInstance(mContext).scheduleLocationUpdate(token);
                }
                broadcast(trackShare ? "com.garlenix.android.tmt.LIVE_TRACK_SHARING_STARTED" : "com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STARTED");
                Log.d(LOGTAG, "Live sharing started for token " + token.getShareToken());
            }
        });
    }

    /**
     * Ends the running share here (token and shared track id are cleared).
     *
     * @param stopRemotely also end it at the server: marked finished, or removed with its data
     *                     when the token says deleteDataOnStop
     */
    public void stopLiveTracking(final boolean stopRemotely) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ShareToken token = mTrackerStateMgr.getRttSharedToken();
                if (token == null && !mSharingActive) {
                    return;
                }
                boolean trackShare = token != null && ShareToken.SHARED_TYPE_TRACK.equals(token.getShareType());
                if (!trackShare) {
                    RealTimeLocationUpdater.getInstance(mContext).stopLocationUpdate(token);
                }
                mTrackerStateMgr.saveRttShareToken(null);
                mTrackerStateMgr.saveRttSharedTrackedId(null);
                mSharingActive = false;
                if (stopRemotely && token != null) {
                    token.setSharingStatus(ShareToken.SHARING_STATUS_FINISHED);
                    if (token.isDeleteDataOnStop()) {
                        send("DELETE", "tokens/" + Uri.encode(token.getShareToken()), null);
                    } else {
                        send("PUT", "tokens/" + Uri.encode(token.getShareToken()), token);
                    }
                }
                broadcast(trackShare ? "com.garlenix.android.tmt.LIVE_TRACK_SHARING_STOPPED" : "com.garlenix.android.tmt.LIVE_LOCATION_SHARING_STOPPED");
                Log.d(LOGTAG, "Live sharing stopped");
            }
        });
    }

    /**
     * Removes a share of the user's list at the server, with its locations, POIs and photos.
     */
    public void deleteSharing(ShareToken token) {
        send("DELETE", "tokens/" + Uri.encode(token.getShareToken()), null);
    }

    public void pauseLiveTracking() {
        updateSharingStatus(ShareToken.SHARING_STATUS_PAUSED);
    }

    public void resumeLiveTracking() {
        updateSharingStatus(ShareToken.SHARING_STATUS_ACTIVE);
    }

    private void updateSharingStatus(String status) {
        ShareToken token = mTrackerStateMgr.getRttSharedToken();
        if (mSharingActive && token != null) {
            token.setSharingStatus(status);
            mTrackerStateMgr.saveRttShareToken(token);
            send("PUT", "tokens/" + Uri.encode(token.getShareToken()), token);
        }
    }

    public void publishLocation(ShareToken token, Location location) {
        if (token == null || location == null) {
            return;
        }
        send("POST", "tokens/" + Uri.encode(token.getShareToken()) + "/locations", new ShareLocation(location));
    }

    /**
     * Publishes the waypoint; its photo, if any, is uploaded first and the POI carries its URL.
     */
    public void publishPOI(final ShareToken token, WayPoint wayPoint) {
        final SharePOI poi = new SharePOI(wayPoint);
        final String photoPath = wayPoint.getContentPath();
        final String path = "tokens/" + Uri.encode(token.getShareToken());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (poi.isHasPhoto() && photoPath != null) {
                        byte[] jpeg;
                        try (InputStream is = new FileInputStream(photoPath)) {
                            jpeg = readAll(is);
                        }
                        String url = mGson.fromJson(request("POST", path + "/photos", jpeg, "image/jpeg"), JsonObject.class).get("url").getAsString();
                        poi.setPhotoDownloadUrl(url);
                        poi.setThumbnailDownloadUrl(url);
                    }
                    request("POST", path + "/pois", mGson.toJson(poi).getBytes(StandardCharsets.UTF_8), "application/json");
                } catch (IOException | RuntimeException e) {
                    Log.e(LOGTAG, "Could not publish POI for token " + token.getShareToken(), e);
                }
            }
        });
    }

    public void getSharingLocations(final ShareToken token, final IRttShareTokens callback) {
        query("tokens/" + Uri.encode(token.getShareToken()) + "/locations", new TypeToken<List<ShareLocation>>() {}, new Answer<List<ShareLocation>>() {
            @Override
            public void deliver(List<ShareLocation> list) {
                callback.getSharingLocationsCallback(token, list);
            }
        });
    }

    public void getSharingPOIs(final ShareToken token, final IRttShareTokens callback) {
        query("tokens/" + Uri.encode(token.getShareToken()) + "/pois", new TypeToken<List<SharePOI>>() {}, new Answer<List<SharePOI>>() {
            @Override
            public void deliver(List<SharePOI> list) {
                callback.getSharingPOIsCallback(token, list);
            }
        });
    }

    public void getSharingMetadataByUserId(String uid, final IRttShareTokens callback) {
        query("users/" + Uri.encode(uid) + "/tokens", new TypeToken<List<ShareToken>>() {}, new Answer<List<ShareToken>>() {
            @Override
            public void deliver(List<ShareToken> list) {
                callback.getSharingTokenCallback(list);
            }
        });
    }

    private interface Answer<T> {
        void deliver(T list);
    }

    private <T> void query(final String path, final TypeToken<List<T>> type, final Answer<List<T>> answer) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<T> list = null;
                try {
                    list = mGson.fromJson(request("GET", path, null, null), type.getType());
                } catch (IOException | RuntimeException e) {
                    Log.e(LOGTAG, "Query " + path + " failed", e);
                }
                final List<T> result = list != null ? list : new ArrayList<T>();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.deliver(result);
                    }
                });
            }
        });
    }

    /**
     * Sends the object as JSON (or nothing when null) in the background; failures are logged.
     */
    private void send(final String method, final String path, Object body) {
        final byte[] json = body != null ? mGson.toJson(body).getBytes(StandardCharsets.UTF_8) : null;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request(method, path, json, "application/json");
                } catch (IOException e) {
                    Log.e(LOGTAG, method + " " + path + " failed", e);
                }
            }
        });
    }

    private String request(String method, String path, byte[] body, String contentType) throws IOException {
        String base = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_SERVER_URL, mContext.getString(R.string.rtt_server_url));
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException(method + " " + base + path + " answered " + code);
            }
            try (InputStream is = conn.getInputStream()) {
                return new String(readAll(is), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
