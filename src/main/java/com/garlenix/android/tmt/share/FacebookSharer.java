/*
 * Gathers images describing a Track, WayPoint or Location and shares them through the Facebook
 * share dialog. share() asks one to three asynchronous sources (map snapshot, chart, details
 * bitmap) to render files, and each source reports back through onShareDataReady, which counts
 * arrivals against the expected count set by share(). When the counts match, the file paths are
 * keyed by origin, combined into one photo and shown in a ShareDialog whose results go to a
 * CallbackManager. The host must forward its onActivityResult here; that dismisses the progress
 * dialog, deletes the collected files and hands the result to the callback manager. share2() is a
 * separate path that posts the track as Open Graph fitness content instead of images.
 */
package com.garlenix.android.tmt.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;
import com.garlenix.android.tmt.api.ISharedDataCallback;
import com.garlenix.android.tmt.api.ITrackDetailsCallbacks;
import com.garlenix.android.tmt.fragment.ChartPagerFragment;
import com.garlenix.android.tmt.fragment.MapPagerFragment;
import com.garlenix.android.tmt.map.MapWrapper;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.PhotoHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSharer implements ISharedDataCallback {
    /**
     * Spinner shown by share() while data sources render; dismissed on completion, on empty
     * results, or in onActivityResult.
     */
    private ProgressDialog progress;
    /**
     * Holds only BITMAP_PATH and TRACK_FILE_PATH results of the current share, so every entry's
     * data is a file path that onActivityResult later deletes.
     */
    private List<ShareData> sharedDataList = new ArrayList<ShareData>();
    /**
     * Number of onShareDataReady calls share() waits for; onShareDataReady finishes only when the
     * received count equals it exactly.
     */
    private int shareDataExpectedCnt;
    private int shareDataReceivedCnt;

    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    private Object mShareObject;
    private Activity mActivity;
    private Fragment mFragment;
    private MapWrapper mMapWrapper;
    private TrackerSharer.IDataLoaded mLoaderCallback;
    private int mMapFragId;
    /**
     * Set only by the second constructor; when present, share() asks this fragment for the map
     * share data instead of taking a snapshot through the wrapper.
     */
    private MapPagerFragment mMapFragment;
    private ITrackDetailsCallbacks.SHARE_DATA_TYPE mShareDataType;

    /**
     * Created anew for each dialog setup; while it is null, onActivityResult returns false so the
     * host handles the result itself.
     */
    CallbackManager callbackManager;
    ShareDialog mShareDialog;

    private static final String LOGTAG = "FacebookSharer";

    /**
     * With a fragment given, the share dialog is later built against that fragment, so the
     * dialog's result is delivered to the fragment's onActivityResult.
     */
    public FacebookSharer(Activity activity, Fragment fragment, ITrackDetailsCallbacks.SHARE_DATA_TYPE type, Object shareObject, MapWrapper mapWrapper, int mapFragId, TrackerSharer.IDataLoaded loaderCallback) {
        this.mMapWrapper = mapWrapper;
        this.mShareObject = shareObject;
        this.mShareDataType = type;
        this.mActivity = activity;
        this.mFragment = fragment;
        this.mLoaderCallback = loaderCallback;
        this.mMapFragId = mapFragId;
        this.mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(activity);
    }

    /**
     * mapFragment must not be null, since its map wrapper is read at once; mFragment stays null,
     * so the dialog is attached to the activity.
     */
    public FacebookSharer(Activity activity, ITrackDetailsCallbacks.SHARE_DATA_TYPE type, Object shareObject, MapPagerFragment mapFragment, TrackerSharer.IDataLoaded loaderCallback) {
        this.mMapFragment = mapFragment;
        this.mMapWrapper = mapFragment.getMapWrapper();
        this.mShareObject = shareObject;
        this.mShareDataType = type;
        this.mActivity = activity;
        this.mLoaderCallback = loaderCallback;
        this.mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(activity);
    }

    public FacebookSharer(Activity activity, ITrackDetailsCallbacks.SHARE_DATA_TYPE type, Object shareObject, MapWrapper mapWrapper, int mapFragId, TrackerSharer.IDataLoaded loaderCallback) {
        this.mMapWrapper = mapWrapper;
        this.mShareObject = shareObject;
        this.mShareDataType = type;
        this.mActivity = activity;
        this.mLoaderCallback = loaderCallback;
        this.mMapFragId = mapFragId;
        this.mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(activity);
    }


    /**
     * Builds a fitness course object with duration, speed, distance and one metric entry per track
     * location, and wraps it in a runs action. Example: distance 5000 and moving time 1,800,000 ms
     * give duration 1800 s, speed about 2.78 m/s and 5.0 km, the units strings treating distance
     * as metres.
     */
    private ShareOpenGraphContent buildOpenGraphShareContent(Track track) {
        // ISO-like pattern without a zone suffix, so the UTC zone is set explicitly to make all
        // timestamps comparable.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        long start = track.getTrackingStartedAt();
        // The end time is start plus moving time, not the last location's timestamp, so pauses are
        // left out of the reported span.
        long endTime   = start + track.getMovingTime();
        double distance = track.getDistance();
        // Integer division truncates to whole seconds, so 1,999 ms becomes 1; a moving time under
        // one second gives 0 and the double division yields Infinity or NaN for speed.
        long duration = track.getMovingTime() / 1000;
        double speed = distance / ((double)duration);

        Log.d(LOGTAG, "speed: "+speed);

        ShareOpenGraphObject.Builder metricsBuilder = new ShareOpenGraphObject.Builder()
                .putString("fb:app_id", mActivity.getResources().getString(R.string.app_facebook_app_id))
                .putString("og:type", "fitness.course")
                .putString("og:title", mActivity.getResources().getString(R.string.app_facebook_app_name))
                .putString("og:description", track.getTitle())
                .putInt("fitness:duration", (int)duration)
                .putString("fitness:duration:units", "s")
                .putDouble("fitness:speed:value", speed)
                .putString("fitness:speed:units", "m/s")
                .putDouble("fitness:distance:value", distance/1000)
                .putString("fitness:distance:units", "km");

        // adds latitudes / longitudes / timestamps
        List<Location> locations = track.getTrackLocations();
        // Keys are indexed per location, so three locations produce metrics[0] to metrics[2]; an
        // empty track adds no metrics at all.
        for(int i=0; i < locations.size(); i++) {
            Location loc = locations.get(i);
            metricsBuilder.putDouble("fitness:metrics["+i+"]:location:latitude", loc.getLatitude());
            metricsBuilder.putDouble("fitness:metrics["+i+"]:location:longitude", loc.getLongitude());
            // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long
            // from getTime needs no Date wrapper here.
            metricsBuilder.putString("fitness:metrics["+i+"]:timestamp", sdf.format(loc.getTime()));
       }


        String mStartTime = sdf.format(new Date(start));
        String mEndTime = sdf.format(new Date(endTime));

        Log.d(LOGTAG, "start time: "+mStartTime+" end time: "+mEndTime);

        ShareOpenGraphAction fitnessAction = new ShareOpenGraphAction.Builder()
                .setActionType("fitness.runs")
                .putObject("fitness:course", metricsBuilder.build())
                .putString("fitness:start_time", mStartTime)
                .putString("fitness:end_time", mEndTime)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("fitness:course")
                .setAction(fitnessAction)
                .build();

        return content;
    }

    /**
     * Returns a fixed array of 13 latitude, longitude and timestamp entries, in the same shape
     * that getTrackPositions produces from real track locations.
     */
    private JSONArray getPositions() {

        JSONArray positionsArr = new JSONArray();

        try {
            JSONObject obj = new JSONObject();
            obj.put("latitude", 45.4385084);
            obj.put("longitude", 9.0988991);
            obj.put("timestamp", "2015-06-14T20:48:40");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4390274);
            obj.put("longitude", 9.1007517);
            obj.put("timestamp", "2015-06-14T20:49:18");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4394853);
            obj.put("longitude", 9.1044512);
            obj.put("timestamp", "2015-06-14T20:49:53");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4364037);
            obj.put("longitude", 9.1063798);
            obj.put("timestamp", "2015-06-14T20:50:29");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4346177);
            obj.put("longitude", 9.1078941);
            obj.put("timestamp", "2015-06-14T20:51:06");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4340811);
            obj.put("longitude", 9.108996);
            obj.put("timestamp", "2015-06-14T20:51:41");
            positionsArr.put(obj);


            obj = new JSONObject();
            obj.put("latitude", 45.435346);
            obj.put("longitude", 9.1119699);
            obj.put("timestamp", "2015-06-14T20:52:16");
            positionsArr.put(obj);


            obj = new JSONObject();
            obj.put("latitude", 45.4360669);
            obj.put("longitude", 9.1158442);
            obj.put("timestamp", "2015-06-14T20:52:54");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4373093);
            obj.put("longitude", 9.1206315);
            obj.put("timestamp", "2015-06-14T20:53:30");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.439009);
            obj.put("longitude", 9.1259377);
            obj.put("timestamp", "2015-06-14T20:54:05");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4411406);
            obj.put("longitude", 9.1300487);
            obj.put("timestamp", "2015-06-14T20:54:40");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4427257);
            obj.put("longitude", 9.1346672);
            obj.put("timestamp", "2015-06-14T20:55:15");
            positionsArr.put(obj);

            obj = new JSONObject();
            obj.put("latitude", 45.4437322);
            obj.put("longitude", 9.1376093);
            obj.put("timestamp", "2015-06-14T20:55:36");
            positionsArr.put(obj);

        } catch(JSONException e) {
            Log.w(LOGTAG, "json exception: "+e.getMessage());
        }

        Log.d(LOGTAG, "positions, size: "+positionsArr.length()+" data: "+positionsArr.toString());
        return positionsArr;
    }

    /**
     * Converts each track location into a latitude, longitude and UTC timestamp object, in track
     * order.
     */
    private JSONArray getTrackPositions(Track track) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray positionsArr = new JSONArray();

        try {
            for(Location loc : track.getTrackLocations()) {
                JSONObject obj = new JSONObject();
                obj.put("latitude", loc.getLatitude());
                obj.put("longitude", loc.getLongitude());
                obj.put("timestamp", sdf.format(loc.getTime()));
                positionsArr.put(obj);
            }
        } catch(JSONException e) {
            Log.w(LOGTAG, "json exception: "+e.getMessage());
        }

        Log.d(LOGTAG, "positions, size: "+positionsArr.length()+" data: "+positionsArr.toString());
        return positionsArr;
    }

    /**
     * Builds one content with a separate photo per image, chart first and map second; a DETAILS
     * path is ignored and an empty map yields content with no photos.
     */
    private SharePhotoContent shareMultiplePhotosToFacebook(Map<ShareData.SHARE_DATA_ORIGIN, String> bitmapMap) {
        List<SharePhoto> sharePhotoList = new ArrayList<SharePhoto>();

        String chartBitmapPath = bitmapMap.get(ShareData.SHARE_DATA_ORIGIN.CHART);
        if(chartBitmapPath != null) {
            // decodeFile returns null when the file cannot be decoded, and that null bitmap is
            // still wrapped in a photo.
            Bitmap bitmap = BitmapFactory.decodeFile(chartBitmapPath);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            sharePhotoList.add(photo);
        }

        String mapBitmapPath = bitmapMap.get(ShareData.SHARE_DATA_ORIGIN.MAP);
        if(mapBitmapPath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(mapBitmapPath);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            sharePhotoList.add(photo);
        }

        SharePhotoContent content = new SharePhotoContent.Builder().addPhotos(sharePhotoList).build();
        return content;
    }

    /**
     * Combines the available images into a single photo; the cases are chosen by which of chart
     * and map decoded, and details only ever join a map. With only a details image, or none, it
     * returns null.
     */
    private SharePhotoContent sharePhotoToFacebook(Map<ShareData.SHARE_DATA_ORIGIN, String> bitmapMap) {
        Bitmap chartBitmap = null;
        Bitmap mapBitmap = null;
        Bitmap detailsBitmap = null;
        Bitmap fbPhotoBitmap = null;

        SharePhoto photo = null;

        String chartBitmapPath = bitmapMap.get(ShareData.SHARE_DATA_ORIGIN.CHART);
        if(chartBitmapPath != null) {
            chartBitmap = BitmapFactory.decodeFile(chartBitmapPath);
        }

        String mapBitmapPath = bitmapMap.get(ShareData.SHARE_DATA_ORIGIN.MAP);
        if(mapBitmapPath != null) {
            mapBitmap = BitmapFactory.decodeFile(mapBitmapPath);
        }

        String detailsBitmapPath = bitmapMap.get(ShareData.SHARE_DATA_ORIGIN.DETAILS);
        if(detailsBitmapPath != null) {
            detailsBitmap = BitmapFactory.decodeFile(detailsBitmapPath);
        }

        // we have two bitmaps, merge them
        if(chartBitmap != null && mapBitmap != null) {
            Bitmap mergedImg = PhotoHelper.mergeVerticalBitmap(mapBitmap, chartBitmap, 0, 30);
            if(detailsBitmap != null) {
                mergedImg = PhotoHelper.mergeHorizontalBitmap(mergedImg, detailsBitmap, 0, 100);
            }

            // decodeResource gives an immutable bitmap, so a mutable ARGB_8888 copy of the logo is
            // passed on for drawing.
            final Bitmap logo = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.logo_24x24).copy(Bitmap.Config.ARGB_8888, true);
            fbPhotoBitmap = PhotoHelper.drawTextToBitmap(mActivity, mergedImg, logo, mActivity.getResources().getString(R.string.share_bitmap_text), 10, 60);
            photo = new SharePhoto.Builder().setBitmap(fbPhotoBitmap).build();
        } else if(mapBitmap != null) {
            // Map without chart: details are merged beside the map when present, otherwise the map
            // image is shared as it is.
            if(detailsBitmap != null) {
                fbPhotoBitmap = PhotoHelper.mergeHorizontalBitmap(mapBitmap, detailsBitmap, 0, 0);
            } else {
                fbPhotoBitmap = mapBitmap;
            }
            photo = new SharePhoto.Builder().setBitmap(fbPhotoBitmap).build();
        } else if(chartBitmap != null) {    // we have only one bitmap
            fbPhotoBitmap = chartBitmap;
            photo = new SharePhoto.Builder().setBitmap(fbPhotoBitmap).build();
        }

        SharePhotoContent content = null;

        if(photo != null) {
            content = new SharePhotoContent.Builder().addPhoto(photo).build();
        }
        return content;
    }

    /**
     * Shows a single-button dialog whose button only closes it.
     */
    public void alertFacebookNotInstalled() {
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getResources().getString(R.string.share_facebook_alert_title))
                .setMessage(mActivity.getResources().getString(R.string.share_facebook_alert_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Looks the Facebook app package up by name; NameNotFoundException means it is not present,
     * giving false.
     */
    public boolean isFacebookAppInstalled() {
        final PackageManager packageManager = mActivity.getPackageManager();
        boolean appInstalled = false;
        try {
            packageManager.getApplicationInfo("com.facebook.katana", 0);
            appInstalled = true;
        } catch (final PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Runs for any activity result the host forwards, not only a share result, so it always closes
     * the spinner and discards the collected files before delegating.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // close progess dialog
        if(progress != null && progress.isShowing()) {
            progress.dismiss();
            progress.cancel();
        }

        if(sharedDataList != null && sharedDataList.size() > 0) {
            // delete files
            for (ShareData sd : sharedDataList) {
                // The cast holds because only path-type results are added to the list; a failed
                // delete is ignored.
                String fileName = (String) sd.getData();
                File fdelete = new File(fileName);
                fdelete.delete();
            }

            sharedDataList.clear();
        }


        if(callbackManager != null) {
            // Returning true tells the host the result was consumed by the share dialog.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return true;
        }
        return false;   // delegate to super
    }

    @Override
    public void onShareDataReady(ShareData sharedData) {
        // Counted before the null check, so a source that reports null still counts toward
        // completion and cannot stall the share.
        shareDataReceivedCnt++;

        if(sharedData != null) {
            if (sharedData.getDataType() == ShareData.SHARE_DATA.BITMAP_PATH || sharedData.getDataType() == ShareData.SHARE_DATA.TRACK_FILE_PATH) {
                sharedDataList.add(sharedData);
            }
        }

        // Exact equality: once the count passes the expected value, later calls never trigger this
        // block again.
        if(shareDataReceivedCnt == shareDataExpectedCnt) {

            if(mLoaderCallback != null) {
                // The loader is told loading finished before the dialog is prepared, whether or
                // not any usable file arrived.
                mLoaderCallback.dataLoaded();
            }

            if(sharedDataList.size() > 0) {
                Map<ShareData.SHARE_DATA_ORIGIN, String> bitmapMap = new HashMap<ShareData.SHARE_DATA_ORIGIN, String>();
                // Entries are keyed by origin, so a second result from the same origin replaces
                // the first; paths whose file no longer exists are skipped.
                for(int i=0; i < sharedDataList.size(); i++) {
                    String d = (String)sharedDataList.get(i).getData();
                    ShareData.SHARE_DATA_ORIGIN origin = sharedDataList.get(i).getOrigin();
                    File f = new File(d);
                    if(f.exists()) {
                        bitmapMap.put(origin, d);
                    }
                }

                // Every reported file is gone: the spinner closes and nothing is shared, with no
                // message shown.
                if(bitmapMap.size() <= 0) {
                    if(progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    return;
                }

                // Name and ID are set from resources each time, before the dialog and callback
                // manager are created.
                FacebookSdk.setApplicationName(mActivity.getResources().getString(R.string.app_facebook_app_name));
                FacebookSdk.setApplicationId(mActivity.getResources().getString(R.string.app_facebook_app_id));


                // FACEBOOK
                callbackManager = CallbackManager.Factory.create();
                if(mFragment != null) {
                    // A fragment-based dialog routes the result to that fragment, which must
                    // forward it to onActivityResult here.
                    mShareDialog = new ShareDialog(mFragment);
                } else {
                    mShareDialog = new ShareDialog(mActivity);
                }

                mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(LOGTAG, "success postId: "+result.getPostId());
                        // Analytics are logged per shared object type; a WayPoint without a
                        // location logs a null location.
                        if(mShareObject instanceof Track) {
                            if(mFirebaseAnalyticsControl != null) {
                                mFirebaseAnalyticsControl.logShareTrack("share_via_facebook");
                            }
                        } else if(mShareObject instanceof WayPoint) {
                            if(mFirebaseAnalyticsControl != null) {
                                WayPoint wp = (WayPoint)mShareObject;
                                Location loc = null;
                                if(wp != null && wp.getLocation() != null) {
                                    loc = wp.getLocation().toLocation();
                                }
                                mFirebaseAnalyticsControl.logSharePOI("share_via_facebook", loc);
                            }
                        } else if(mShareObject instanceof Location) {
                            if(mFirebaseAnalyticsControl != null) {
                                Location loc = (Location)mShareObject;
                                mFirebaseAnalyticsControl.logShareLocation("share_via_facebook", loc);
                            }
                        }
                        Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.share_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(LOGTAG, "cancel");
                        Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.share_canceled), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.w(LOGTAG, "facebook share error: "+error.getMessage());
                        Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.share_error)+" - "+error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

                // Photo content is shown only for the three supported object types and only when
                // this capability check passes; otherwise the method ends without showing a
                // dialog.
                if (ShareDialog.canShow(ShareOpenGraphContent.class)) {

                        if(mShareObject instanceof Track || mShareObject instanceof WayPoint || mShareObject instanceof Location) {
                            SharePhotoContent content = sharePhotoToFacebook(bitmapMap);
                            mShareDialog.show(content);
                            return;
                        }
                }
            } else {
                // No path-type result arrived at all, so the spinner closes and the user is told
                // there is no data.
                if(progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(mActivity, mActivity.getString(R.string.share_no_data_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Collects the share data (map, chart, details) for the shared object
    public void share() {

        // Counters and list are reset so results from an earlier share cannot complete this one.
        shareDataExpectedCnt = 0;
        shareDataReceivedCnt = 0;
        progress = new ProgressDialog(mActivity);
        progress.setIndeterminate(false);
        progress.setTitle(mActivity.getString(R.string.share_spinner_title_facebook));
        progress.setMessage(mActivity.getString(R.string.share_spinner_message));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        sharedDataList.clear();
        progress.show();

        // Every branch needs a map wrapper; without one the final branch closes the spinner and
        // nothing is requested.
        if(mShareObject != null && mShareObject instanceof Location && mMapWrapper != null) {
            // Each expected count must match the number of sources requested in its branch: one
            // for a Location, three for a Track (map, chart, details table), two for a WayPoint
            // (map, POI details).
            shareDataExpectedCnt = 1;
            TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, true);

        } else if(mShareObject != null && mShareObject instanceof Track && mMapWrapper != null) {
            shareDataExpectedCnt = 3;

            // With a map fragment, the fragment supplies the map data; otherwise a snapshot is
            // taken through the wrapper.
            if(mMapFragment != null) {
                mMapFragment.getShareData(mActivity, this);
            } else {
                TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, false);
            }


            // the chart bitmap
            Track track = (Track) mShareObject;
            // A chart instance is created from the track ID only to render the chart image for
            // sharing.
            ChartPagerFragment chart = ChartPagerFragment.createTrackChartInstance(track.getId());
            chart.getShareData(mActivity, 0, 0, track, this, false);

            // the table data
            TrackerSharer.createDetailsTableBitmap(mActivity, track, this);

        } else if(mShareObject != null && mShareObject instanceof WayPoint && mMapWrapper != null) {
            shareDataExpectedCnt = 2;

            if(mMapFragment != null) {
                mMapFragment.getShareData(mActivity, this);
            } else {
                TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, false);
            }

            WayPoint wp = (WayPoint)mShareObject;
            TrackerSharer.createDetailsPOIBitmap(mActivity, wp, this);

        } else {
            // Unsupported object or no map wrapper: no source is asked, so onShareDataReady is
            // never called for this share.
            shareDataExpectedCnt = 0;
            progress.dismiss();
        }
    }


    // Shares the track as Open Graph fitness content
    public void share2() {
        // Unlike share(), no images are collected and no spinner is shown; the dialog is built at
        // once from the track data.
        FacebookSdk.setApplicationName(mActivity.getResources().getString(R.string.app_facebook_app_name));
        FacebookSdk.setApplicationId(mActivity.getResources().getString(R.string.app_facebook_app_id));


        // FACEBOOK
        callbackManager = CallbackManager.Factory.create();
        if(mFragment != null) {
            mShareDialog = new ShareDialog(mFragment);
        } else {
            mShareDialog = new ShareDialog(mActivity);
        }

        mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(LOGTAG, "success postId: "+result.getPostId());
                // Result messages here are literal strings, not string resources.
                Toast.makeText(mActivity.getApplicationContext(), "success, postId: "+result.getPostId(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Log.d(LOGTAG, "cancel");
                Toast.makeText(mActivity.getApplicationContext(), "cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(LOGTAG, "facebook share error: "+error.getMessage());
                Toast.makeText(mActivity.getApplicationContext(), "error: "+error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        if (ShareDialog.canShow(ShareOpenGraphContent.class)) {
            // Only a Track is shared on this path; any other object leaves the dialog unshown.
            if(mShareObject instanceof Track) {
                mShareDialog.show(buildOpenGraphShareContent((Track)mShareObject));
            }
        }
    }
}
