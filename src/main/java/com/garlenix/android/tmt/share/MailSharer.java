/*
 * Collects share payloads such as map snapshots, chart images and track files from asynchronous
 * producers, then sends them as attachments of an HTML mail through a chooser once every producer
 * has reported. share() resets the counters, shows a progress dialog and starts one producer per
 * requested item, raising shareDataExpectedCnt for each. Each producer calls back
 * onShareDataReady, which counts the reply and keeps only path or URI payloads in sharedDataList.
 * When the received count reaches the expected count, the body is built for the TRACK, POI or
 * LOCATION type, the dialog is dismissed and the chooser is started from the fragment if one was
 * given, otherwise from the activity. sendRttInvites is a separate plain-text share that uses none
 * of this state.
 */
package com.garlenix.android.tmt.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.fragment.app.Fragment;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;
import com.garlenix.android.tmt.api.ISharedDataCallback;
import com.garlenix.android.tmt.api.ITrackDetailsCallbacks;
import com.garlenix.android.tmt.fragment.ChartPagerFragment;
import com.garlenix.android.tmt.fragment.MapPagerFragment;
import com.garlenix.android.tmt.map.MapWrapper;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MailSharer implements ISharedDataCallback {

    private static final int REQ_START_SHARE = 2;
    /**
     * Payloads for the current share; cleared at the start of each share() and turned into
     * attachment URIs once every expected reply has arrived.
     */
    private List<ShareData> sharedDataList = new ArrayList<ShareData>();
    private Activity mActivity;
    private MapWrapper mMapWrapper;
    private ProgressDialog progress;
    /**
     * Object being shared; share() branches on whether it is a Location, Track or WayPoint, while
     * onShareDataReady casts it by mShareDataType, so the two must agree.
     */
    private Object mShareObject;
    private ITrackDetailsCallbacks.SHARE_DATA_TYPE  mShareDataType;
    /**
     * Number of producer replies share() waits for; onShareDataReady compares shareDataReceivedCnt
     * with it to decide when the mail is sent.
     */
    private int shareDataExpectedCnt;
    private int shareDataReceivedCnt;
    private TrackerSharer.IDataLoaded mLoaderCallback;
    private MapPagerFragment mMapFragment;
    /**
     * When set, the chooser is started from this fragment, so the result goes to the fragment
     * instead of the activity.
     */
    private Fragment mFragment;
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    /**
     * Sets only the activity, which is enough for sendRttInvites; share() on such an instance
     * requests nothing and closes its dialog at once.
     */
    public MailSharer(Activity activity) {
        mActivity = activity;
    }

    public MailSharer(Activity activity, Fragment fragment, ITrackDetailsCallbacks.SHARE_DATA_TYPE shareDataType, Object shareObject, MapWrapper map, TrackerSharer.IDataLoaded loaderCallback) {
        mMapWrapper = map;
        mShareObject = shareObject;
        mShareDataType = shareDataType;
        mActivity = activity;
        mFragment = fragment;
        mLoaderCallback = loaderCallback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(activity);

    }

    /**
     * Takes the map wrapper from the fragment and keeps the fragment itself, so share() asks the
     * fragment for its share data instead of taking a plain map snapshot; mapFragment is
     * dereferenced and must not be null.
     */
    public MailSharer(Activity activity, ITrackDetailsCallbacks.SHARE_DATA_TYPE shareDataType, Object shareObject, MapPagerFragment mapFragment, TrackerSharer.IDataLoaded loaderCallback) {
        mMapFragment = mapFragment;
        mMapWrapper = mapFragment.getMapWrapper();
        mShareObject = shareObject;
        mShareDataType = shareDataType;
        mActivity = activity;
        mLoaderCallback = loaderCallback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(activity);

    }

    public MailSharer(Activity activity, ITrackDetailsCallbacks.SHARE_DATA_TYPE shareDataType, Object shareObject, MapWrapper map, TrackerSharer.IDataLoaded loaderCallback) {
        mMapWrapper = map;
        mShareObject = shareObject;
        mShareDataType = shareDataType;
        mActivity = activity;
        mLoaderCallback = loaderCallback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(activity);

    }

    /**
     * Builds an HTML block with a heading and one bold label and value line per track statistic,
     * in the user's units through UnitsUtils; durations are formatted from milliseconds.
     * onShareDataReady inserts the block between the two track texts of the mail body.
     */
    private String getTrackDetails(Track track) {
        String output = "";

        output += "<p><h3>" + mActivity.getResources().getString(R.string.share_mail_text_track_details) + "</h3>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_created) + "</b>: " + TrackMyTrip.formatDateTime(track.getCreatedAt()) + "<br>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_departure) + "</b>: " + TrackMyTrip.formatDateTime(track.getTrackingStartedAt()) + "<br>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_arrival) + "</b>: " + TrackMyTrip.formatDateTime(track.getTrackingStoppedAt()) + "<br>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_duration) + "</b>: " + TrackMyTrip.formatDurationFromMilliseconds(track.getDuration()) + "<br>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_moving_time) + "</b>: " + TrackMyTrip.formatDurationFromMilliseconds(track.getMovingTime()) + "<br>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_distance) + "</b>: " + UnitsUtils.formatDistance(mActivity, track.getDistance(), false) + " <i>" + UnitsUtils.getDistanceUnits(mActivity, track.getDistance()) + "</i><br>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_max_speed) + "</b>: " + UnitsUtils.formatSpeed(mActivity, track.getMaxSpeed(), false) + " <i>" + UnitsUtils.getSpeedUnit(mActivity) + "</i><br>";
        output += "<b>" + mActivity.getResources().getString(R.string.label_track_avg_speed) + "</b>: " + UnitsUtils.formatSpeed(mActivity, track.getAvgSpeed(), false) + " <i>" + UnitsUtils.getSpeedUnit(mActivity) + "</i><br>";
        output += "<b>" + mActivity.getResources().getString(R.string.view_track_item_elevation_min) + "</b>: " + UnitsUtils.formatAltitude(mActivity, track.getMinElevation(), false) + " <i>" + UnitsUtils.getAltitudeUnits(mActivity) + "</i><br>";
        output += "<b>" + mActivity.getResources().getString(R.string.view_track_item_elevation_max) + "</b>: " + UnitsUtils.formatAltitude(mActivity, track.getMaxElevation(), false) + " <i>" + UnitsUtils.getAltitudeUnits(mActivity) + "</i><br>";
        output += "<b>" + mActivity.getResources().getString(R.string.view_track_item_elevation_gain) + "</b>: " + UnitsUtils.formatAltitude(mActivity, track.getElevationGain(), false) + " <i>" + UnitsUtils.getAltitudeUnits(mActivity) + "</i><br>";
        output += "<b>" + mActivity.getResources().getString(R.string.view_track_item_elevation_loss) + "</b>: " + UnitsUtils.formatAltitude(mActivity, track.getElevationLoss(), false) + " <i>" + UnitsUtils.getAltitudeUnits(mActivity) + "</i><br>";
        output += "<p>";

        return output;
    }

    /**
     * Always returns true without reading the request code, result or data.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public void onShareDataReady(ShareData shareData) {

        // Every call counts, including null or filtered payloads, so the mail is built only when
        // the count matches; if a producer never calls back, nothing dismisses the dialog.
        shareDataReceivedCnt++;

        // Only file paths and URIs can be attached; BITMAP payloads and nulls are dropped but have
        // still been counted above.
        if ((shareData != null) &&
                ((shareData.getDataType() == ShareData.SHARE_DATA.BITMAP_PATH) ||
                        (shareData.getDataType() == ShareData.SHARE_DATA.BITMAP_URI) ||
                        (shareData.getDataType() == ShareData.SHARE_DATA.TRACK_FILE_PATH))) {
            sharedDataList.add(shareData);
        }

        // Example: a Track share with a map wrapper and no map fragment expects 3 replies (map
        // snapshot, chart and track data), so the third call builds and sends the mail.
        if (shareDataReceivedCnt == shareDataExpectedCnt) {
            // The loader callback is notified before the empty check, so the caller learns of
            // completion even when no mail is started.
            if (mLoaderCallback != null)
                mLoaderCallback.dataLoaded();

            // With nothing to attach, no mail is started and only the dialog is closed.
            if (sharedDataList.size() == 0) {
                if ((progress != null) && progress.isShowing()) {
                    progress.dismiss();
                }
                return;
            }

            String mailSubject = "";
            String body = "";
            // share track
            if (mShareDataType == ITrackDetailsCallbacks.SHARE_DATA_TYPE.TRACK) {

                mailSubject = mActivity.getString(R.string.share_mail_subject_track);
                body += "<p>" + mActivity.getString(R.string.share_mail_text_track) + "</p>";
                // The cast relies on mShareObject being a Track whenever mShareDataType is TRACK.
                body += getTrackDetails((Track) mShareObject);
                body += "<p>" + mActivity.getString(R.string.share_mail_text_track2) + "</p><br>";

                if (mFirebaseAnalyticsControl != null)
                    mFirebaseAnalyticsControl.logShareTrack("share_via_mail");
            }
            // share POI
            else if (mShareDataType == ITrackDetailsCallbacks.SHARE_DATA_TYPE.POI) {
                WayPoint wayPoint = (WayPoint) mShareObject;
                wayPoint.getContentPath();

                mailSubject = mActivity.getString(R.string.share_mail_subject_poi);
                body += "<p>" + mActivity.getString(R.string.share_mail_text_poi) + "</p>";
                body += "<p>" + mActivity.getString(R.string.share_mail_text_poi2) + "</p><br>";

                // Stays null when the waypoint has no location and is passed to analytics as null.
                Location location = null;
                if (wayPoint.getLocation() != null) {
                    location = wayPoint.getLocation().toLocation();
                }

                if (mFirebaseAnalyticsControl != null)
                    mFirebaseAnalyticsControl.logSharePOI("share_via_mail", location);
            }
            // share Location
            else if (mShareDataType == ITrackDetailsCallbacks.SHARE_DATA_TYPE.LOCATION) {
                Location location = (Location) mShareObject;

                // The maps link built from the shared location is placed after its label text in
                // the body.
                String googleMapsLink = TrackMyTrip.getGoogleMapsLink(mActivity, location);

                mailSubject = mActivity.getString(R.string.share_mail_subject_location);
                body += "<p>" + mActivity.getString(R.string.share_mail_text_location) + "</p>";
                body += "<p>" + mActivity.getString(R.string.share_mail_text_google_maps) + googleMapsLink + "</p>";
                body += "<p>" + mActivity.getString(R.string.share_mail_text_location2) + "</p><br>";

                if (mFirebaseAnalyticsControl != null)
                    mFirebaseAnalyticsControl.logShareLocation("share_via_mail", location);
            }

            body += "<p><a href=\"https://play.google.com/store/apps/details?id=com.example.tripapp\">https://play.google.com/store/apps/details?id=com.example.tripapp</a></p><br>";

            // ACTION_SEND_MULTIPLE carries the attachment URIs as a list in EXTRA_STREAM; the body
            // goes in EXTRA_TEXT as styled text converted from the HTML.
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_SUBJECT, mailSubject);

            // The fromHtml overload that takes a flag exists from API level 24 (N); older versions
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>" + body + "</body></html>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>" + body + "</body></html>"));
            }

            ArrayList<Uri> uris = new ArrayList<Uri>();
            // BITMAP_URI payloads already hold a Uri; BITMAP_PATH and TRACK_FILE_PATH hold a
            // String path that TrackMyTrip.getUriForFile turns into a shareable URI.
            for (ShareData data : sharedDataList) {
                Uri uri = null;
                if (data.getDataType() == ShareData.SHARE_DATA.BITMAP_URI)
                    uri = (Uri) data.getData();
                else {
                    String path = (String) data.getData();
                    uri = TrackMyTrip.getUriForFile(new File(path));
                }

                uris.add(uri);
            }

            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Lets the receiving mail app open the attached URIs, which it could not otherwise
            // read.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                    progress.cancel();
                }
            }
            // start the activity
            if (mFragment != null) {
                // Started from the fragment so that its result handler receives REQ_START_SHARE.
                mFragment.startActivityForResult(Intent.createChooser(i, mActivity.getString(R.string.share_chooser_title)), REQ_START_SHARE);
            } else {
                mActivity.startActivityForResult(Intent.createChooser(i, mActivity.getString(R.string.share_chooser_title)), REQ_START_SHARE);
            }
        }
    }

    /**
     * Sends a plain-text share whose text is the invite message, a blank line, then the
     * rtt_base_link string with code appended.
     */
    public void sendRttInvites(String code) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String account = mActivity.getString(R.string.rtt_base_link) + code;
        String body = mActivity.getString(R.string.share_mail_text_rtt) + "\n\n";

        sendIntent.putExtra(Intent.EXTRA_TEXT, body + account + "\n");
        mActivity.startActivityForResult(sendIntent, 204);
    }

    public void share() {

        // Counters and the list are reset on every call, so one instance can be used for repeated
        // shares.
        shareDataReceivedCnt = 0;
        shareDataExpectedCnt = 0;

        // The dialog is shown before any producer starts; onShareDataReady dismisses it after the
        // last reply, or the final branch below does when nothing was requested.
        progress = new ProgressDialog(mActivity);
        progress.setIndeterminate(false);
        progress.setTitle(mActivity.getString(R.string.share_spinner_title_mail));
        progress.setMessage(mActivity.getString(R.string.share_spinner_message));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        sharedDataList.clear();
        progress.show();

        // _____ Map

        // share location
        if ((mShareObject != null) && (mShareObject instanceof Location) && (mMapWrapper != null)) {
            // A Location share with a map takes a single snapshot with the last flag true; the
            // snapshot for other shares passes false.
            shareDataExpectedCnt++;
            TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, true);
        }
        // other shares
        else {
            // TrackDetails
            if (mMapFragment != null) {
                // A map fragment supplies its own share data in place of a snapshot from the
                // wrapper.
                shareDataExpectedCnt++;
                mMapFragment.getShareData(mActivity, this);
            }
            else if (mMapWrapper != null) {
                // take map snapshot
                shareDataExpectedCnt++;
                TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, false);
            }
        }

        // _____ Chart

        if ((mShareObject != null) && (mShareObject instanceof Track)) {
            // A Track share adds two awaited replies, the track data file and the chart image, on
            // top of any map reply counted above.
            Track track = (Track) mShareObject;

            // share track data
            TrackerSharer.shareTrackData(mActivity, track, this);

            // share track chart
            shareDataExpectedCnt++;
            ChartPagerFragment chartFragment = ChartPagerFragment.createTrackChartInstance(track.getId());
            // A new chart fragment for the track's id produces the chart payload and reports it to
            // this object.
            chartFragment.getShareData(mActivity, 0, 0, track, this, true);

            shareDataExpectedCnt++; // for the track data share
        }
        // skip share for wayPoint
        // WayPoint is handled with mapFragment share above
        else if (((mShareObject != null) && (mShareObject instanceof WayPoint) && (mMapWrapper != null)) ||
                (((mShareObject != null) && (mShareObject instanceof Location) && (mMapWrapper != null)))) {
            // A WayPoint or Location with a map awaits only the map reply counted above, so the
            // dialog stays up until that reply arrives.
            return;
        }
        // any other share object keeps the expected count; with nothing requested the dialog closes
        else {
            // When no reply is awaited, no callback will ever close the dialog, so it is dismissed
            // here.
            if (shareDataExpectedCnt == 0) {
                progress.dismiss();
            }
        }
    }
}
