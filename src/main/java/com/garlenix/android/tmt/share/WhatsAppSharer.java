/*
 * Shares a track, waypoint or location to a messaging app. It first collects rendered images
 * asynchronously, then sends one image plus text through a send intent. share() resets the
 * counters, shows a spinner and starts the producers for the object's type, and each producer
 * reports back through onShareDataReady. Once the received count equals the expected count, the
 * collected file paths are mapped by origin; for tracks a dialog lets the user pick a combined or
 * map-only image, and otherwise the map image is sent directly. Temporary files gathered in
 * sharedDataList are deleted when the host forwards the launched activity's result to
 * onActivityResult.
 */
package com.garlenix.android.tmt.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the share-data callback so that each producer started in share() reports to this
 * instance.
 */
public class WhatsAppSharer implements ISharedDataCallback {
    /**
     * Request code for the send intent; onActivityResult does not check it, so any forwarded
     * result triggers temp-file cleanup.
     */
    private static final int REQ_START_SHARE = 2;
    private static final String LOGTAG = WhatsAppSharer.class.getSimpleName();
    private Activity mActivity;
    /**
     * Spinner created fresh in each share() call and null until then, which is why every dismissal
     * checks it first.
     */
    private ProgressDialog progress;
    private Fragment mFragment;
    /**
     * Number of onShareDataReady calls that share() waits for: 1 for a location, 2 for a waypoint,
     * 3 for a track, 0 otherwise.
     */
    private int shareDataExpectedCnt;
    /**
     * Incremented on every callback, including null or unused data, so completion is reached even
     * when a producer yields nothing usable.
     */
    private int shareDataReceivedCnt;
    private MapWrapper mMapWrapper;
    private Object mShareObject;
    private ITrackDetailsCallbacks.SHARE_DATA_TYPE mShareDataType;
    /**
     * Holds bitmap and track-file results plus any composed image; their paths are read when
     * building the image map, and the files are deleted in onActivityResult.
     */
    private List<ShareData> sharedDataList = new ArrayList<>();
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;
    /**
     * Notified once all expected data has arrived, before any dialog or intent.
     */
    private TrackerSharer.IDataLoaded mLoaderCallback;
    /**
     * When set, this fragment supplies the map share data instead of a direct map snapshot.
     */
    private MapPagerFragment mMapFragment;

    /**
     * Leaves the share object and map unset, so calling share() on this instance just dismisses
     * its spinner; it suits the install check, the alert and the invite methods.
     */
    public WhatsAppSharer(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Results of the send intent go to this fragment rather than to the activity, so the fragment
     * has to forward them to onActivityResult.
     */
    public WhatsAppSharer(Activity activity,
                          Fragment fragment,
                          ITrackDetailsCallbacks.SHARE_DATA_TYPE shareDataType,
                          Object shareObject,
                          MapWrapper mapWrapper,
                          int trackCount,
                          TrackerSharer.IDataLoaded loaderCallback) {
        this.mMapWrapper = mapWrapper;
        this.mShareObject = shareObject;
        this.mShareDataType = shareDataType;
        this.mActivity = activity;
        this.mFragment = fragment;
        this.mLoaderCallback = loaderCallback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mActivity);
    }

    /**
     * Takes its map wrapper from the given fragment, so mapFragment must not be null.
     */
    public WhatsAppSharer(Activity activity,
                          ITrackDetailsCallbacks.SHARE_DATA_TYPE shareDataType,
                          Object shareObject,
                          MapPagerFragment mapFragment,
                          TrackerSharer.IDataLoaded loaderCallback) {
        this.mMapFragment = mapFragment;
        this.mMapWrapper = mapFragment.getMapWrapper();
        this.mShareObject = shareObject;
        this.mShareDataType = shareDataType;
        this.mActivity = activity;
        this.mLoaderCallback = loaderCallback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mActivity);
    }

    /**
     * Has no fragment, so the send intent is started from the activity.
     */
    public WhatsAppSharer(Activity activity,
                          ITrackDetailsCallbacks.SHARE_DATA_TYPE shareDataType,
                          Object shareObject,
                          MapWrapper mapWrapper,
                          int trackCount,
                          TrackerSharer.IDataLoaded loaderCallback) {
        this.mMapWrapper = mapWrapper;
        this.mShareObject = shareObject;
        this.mShareDataType = shareDataType;
        this.mActivity = activity;
        this.mLoaderCallback = loaderCallback;
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mActivity);
    }

    private LinearLayout createShareBitmapTypeDialogView() {
        LayoutInflater li = LayoutInflater.from(mActivity);
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.dialog_share_bitmap, null, false);
        return layout;
    }

    /**
     * Only a positive button is offered; its handler reads the checked radio id at click time. If
     * nothing is checked, the id is -1, which startSharing treats as neither option and answers
     * with an error toast.
     */
    private void showSelectSharedBitmapDialog(final Map<ShareData.SHARE_DATA_ORIGIN, String> imgPathMap) {
        final LinearLayout view1 = createShareBitmapTypeDialogView();
        final RadioGroup radioGroup = (RadioGroup) view1.findViewById(R.id.shareBitmapTypeRadioGroup);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.share_bitmap_title)
                .setView(view1)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final int res = radioGroup.getCheckedRadioButtonId();
                        startSharing(imgPathMap, res);
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * res picks the combined image or the map image only. For example, with a map holding only a
     * MAP origin entry and res shareMap, that file is sent; with shareCombined, the whole map is
     * passed to TrackerSharer.createShareImage.
     */
    private void startSharing(final Map<ShareData.SHARE_DATA_ORIGIN, String> imgPathMap, int res) {
        // An empty map skips the intent and only closes the spinner, with no toast.
        if (imgPathMap.size() > 0) {
            Uri uri = null;
            boolean haveImg = false;

            if (res == R.id.shareCombined) {
                // The composed bitmap is written to a new file tagged "combined", and its
                // ShareData is added to sharedDataList so that file is deleted with the others
                // after sharing.
                Bitmap tmpBmp = TrackerSharer.createShareImage(mActivity, imgPathMap);
                if (tmpBmp != null) {

                    ShareData tmpImg = TrackerSharer.createBitmapFile(mActivity, tmpBmp, "combined");
                    if (tmpImg != null) {
                        sharedDataList.add(tmpImg);
                        String tmpPath = (String) tmpImg.getData();
                        File tmpFile = new File(tmpPath);
                        // A URI is produced only if the file exists on disk; otherwise haveImg
                        // stays false and the error branch runs.
                        if (tmpFile.exists()) {
                            //try with file provider
                            uri = TrackMyTrip.getUriForTmpPhotoFile(mActivity, tmpFile);
                            haveImg = true;
                        }
                    }
                }
            } else if (res == R.id.shareMap) {
                String mapPath = imgPathMap.get(ShareData.SHARE_DATA_ORIGIN.MAP);
                if (mapPath != null) {
                    File tmpFile = new File(mapPath);
                    if (tmpFile.exists()) {
                        //try with file provider
                        uri = TrackMyTrip.getUriForTmpPhotoFile(mActivity, tmpFile);
                        haveImg = true;
                    }
                }
            }

            // The spinner is closed before either the intent or the error toast is shown.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress.cancel();
            }

            if (haveImg) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Pinning the intent to this package means no other share targets are offered;
                // callers can check isWhatsAppInstalled first.
                sendIntent.setPackage("com.whatsapp");
                // The text depends on the share object's type: a location gets a maps link built
                // from it, and any other type sends the image with no text.
                if (mShareObject instanceof Track) {
                    String intent_send_text = mActivity.getResources().getString(R.string.share_whatsapp_track_text) +
                            "\n" + "https://play.google.com/store/apps/details?id=com.garlenix.android.tmt";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, intent_send_text);
                } else if (mShareObject instanceof WayPoint) {
                    String intent_send_text = mActivity.getResources().getString(R.string.share_whatsapp_poi_text) +
                            "\n" + "https://play.google.com/store/apps/details?id=com.garlenix.android.tmt";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, intent_send_text);
                } else if (mShareObject instanceof Location) {
                    String intent_send_text = mActivity.getResources().getString(R.string.share_whatsapp_location_google_maps) + TrackMyTrip.getGoogleMapsLink(mActivity, (Location) mShareObject);
                    intent_send_text += "\n\n" + mActivity.getResources().getString(R.string.share_whatsapp_location_text) +
                            "\nhttps://play.google.com/store/apps/details?id=com.garlenix.android.tmt";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, intent_send_text);
                }
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("image/jpeg");
                // Lets the receiving app read the content URI of the image.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Starting from the fragment routes the result to it; both paths use
                // REQ_START_SHARE.
                if (mFragment != null)
                    mFragment.startActivityForResult(sendIntent, REQ_START_SHARE);
                else
                    mActivity.startActivityForResult(sendIntent, REQ_START_SHARE);
            } else {
                Log.e(LOGTAG, "Nothing to share! Error occured when generating shre content.");
                final String msg = mActivity.getResources().getString(R.string.share_whatsapp_error_occured);
                Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        } else if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Informational only: its single button just closes the dialog.
     */
    public void alertWhatsAppNotInstalled() {
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getResources().getString(R.string.share_whatsapp_alert_title))
                .setMessage(mActivity.getResources().getString(R.string.share_whatsapp_alert_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public boolean isWhatsAppInstalled() {
        boolean isInstalled;
        // getApplicationInfo throws NameNotFoundException when the package is absent, which gives
        // the false result.
        try {
            mActivity.getPackageManager().getApplicationInfo("com.whatsapp", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Deletes every temp file collected for the last share and clears the list, whatever the
     * request or result code, and always returns true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sharedDataList != null && sharedDataList.size() > 0) {
            for (ShareData sdt : sharedDataList) {
                String tmpPath = (String) sdt.getData();
                File tmpFile = new File(tmpPath);
                tmpFile.delete();
            }
            sharedDataList.clear();
        }
        return true;
    }

    /**
     * Invoked once by each producer that share() started; only the call that brings the count to
     * the expected value proceeds to sharing.
     */
    @Override
    public void onShareDataReady(ShareData shareDataTypeData) {
        // Counted before filtering so that every callback moves toward completion.
        shareDataReceivedCnt++;
        //only bitmap paths and track file paths are collected
        if (shareDataTypeData != null &&
                (shareDataTypeData.getDataType() == ShareData.SHARE_DATA.BITMAP_PATH ||
                        shareDataTypeData.getDataType() == ShareData.SHARE_DATA.TRACK_FILE_PATH)) {
            sharedDataList.add(shareDataTypeData);
        }

        // Acts only on the exactly matching call; for a track, the third call opens the dialog,
        // while the first two only collect.
        if (shareDataReceivedCnt == shareDataExpectedCnt) {
            if (mLoaderCallback != null)
                mLoaderCallback.dataLoaded();

            if (sharedDataList != null && sharedDataList.size() > 0) {
                // Keyed by origin, so a later entry with the same origin replaces an earlier one,
                // and files missing on disk are left out.
                Map<ShareData.SHARE_DATA_ORIGIN, String> imgPathMap = new HashMap<>();

                for (int i = 0; i < sharedDataList.size(); i++) {
                    String tmpPath = (String) sharedDataList.get(i).getData();
                    ShareData.SHARE_DATA_ORIGIN type = sharedDataList.get(i).getOrigin();

                    File tmpFile = new File(tmpPath);
                    if (tmpFile.exists()) {
                        imgPathMap.put(type, tmpPath);
                    }
                }
                // Tracks let the user choose the image; waypoints and locations always send the
                // map image.
                if (mShareObject instanceof Track) {
                    if (mFirebaseAnalyticsControl != null)
                        mFirebaseAnalyticsControl.logShareTrack("share_via_whatsapp");
                    showSelectSharedBitmapDialog(imgPathMap);
                } else if (mShareObject instanceof WayPoint) {
                    if (mFirebaseAnalyticsControl != null) {
                        WayPoint p = (WayPoint) mShareObject;
                        Location l = null;
                        if (p != null && p.getLocation() != null)
                            l = p.getLocation().toLocation();

                        mFirebaseAnalyticsControl.logSharePOI("share_via_whatsapp", l);
                    }
                    startSharing(imgPathMap, R.id.shareMap);
                } else if (mShareObject instanceof Location) {
                    if (mFirebaseAnalyticsControl != null)
                        mFirebaseAnalyticsControl.logShareLocation("share_via_whatsapp", (Location) mShareObject);
                    startSharing(imgPathMap, R.id.shareMap);
                }
            } else {
                // With no usable data, close the spinner and tell the user.
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                Toast.makeText(mActivity, mActivity.getString(R.string.share_no_data_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the link text as plain text to the same package, with request code 204 rather than
     * REQ_START_SHARE, and always starts from the activity.
     */
    public void sendRttInvites(String rttID) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        String shortUrl = mActivity.getString(R.string.rtt_base_link) + rttID;
        String textContext = mActivity.getString(R.string.share_mail_text_rtt) + "\n\n";
        sendIntent.putExtra(Intent.EXTRA_TEXT, textContext + shortUrl + "\n");
        sendIntent.setType("text/plain");
        mActivity.startActivityForResult(sendIntent, 204);
    }

    /**
     * Resets both counters and the list before starting producers, so a repeated share does not
     * mix in results from an earlier one.
     */
    public void share() {
        shareDataExpectedCnt = 0;
        shareDataReceivedCnt = 0;
        progress = new ProgressDialog(mActivity);
        progress.setIndeterminate(false);
        progress.setTitle(mActivity.getString(R.string.share_spinner_title_whatsapp));
        progress.setMessage(mActivity.getString(R.string.share_spinner_message));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        sharedDataList.clear();

        //dialog needs to be dismissed
        progress.show();

        // Every branch needs a map wrapper; without one, or with a null or unrecognised share
        // object, nothing is produced and the spinner closes at once.
        if (mShareObject != null && mShareObject instanceof Location && mMapWrapper != null) {
            //handle location sharing
            shareDataExpectedCnt = 1;

            TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, true);
        } else if (mShareObject != null && mShareObject instanceof Track && mMapWrapper != null) {
            //handle track sharing
            shareDataExpectedCnt = 3;

            if (mMapFragment != null) {
                mMapFragment.getShareData(mActivity, this);
            } else {
                TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, false);
            }

            Track tmpTrack = (Track) mShareObject;
            // A chart instance is created only to produce share data for this track's id.
            ChartPagerFragment.createTrackChartInstance(tmpTrack.getId())
                    .getShareData(mActivity, 0, 0, tmpTrack, this, false);
            TrackerSharer.createDetailsTableBitmap(mActivity, tmpTrack, this);
        } else if (mShareObject != null && mShareObject instanceof WayPoint && mMapWrapper != null) {
            //handle way point sharing
            shareDataExpectedCnt = 2;

            if (mMapFragment != null) {
                mMapFragment.getShareData(mActivity, this);
            } else {
                TrackerSharer.takeMapSnapshot(mActivity, mMapWrapper, this, false);
            }

            TrackerSharer.createDetailsPOIBitmap(mActivity, (WayPoint) mShareObject, this);
        } else {
            shareDataExpectedCnt = 0;
            progress.dismiss();
        }
    }
}
