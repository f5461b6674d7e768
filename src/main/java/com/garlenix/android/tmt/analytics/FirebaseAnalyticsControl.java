/*
 * Sends app events to Firebase Analytics, each as an event name plus a Bundle of parameters keyed
 * by the constants below. One lazily created instance holds the FirebaseAnalytics handle and a
 * Remote Config handle. Some log methods first call useAnalytics, which needs both a Remote Config
 * switch and the user's stored setting; the rest log without that check. Several methods drop the
 * event entirely when their key input is null.
 */
package com.garlenix.android.tmt.analytics;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackStatistics;
import com.garlenix.android.tmt.rtt.ShareToken;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.util.concurrent.TimeUnit;

public class FirebaseAnalyticsControl {

    @SuppressWarnings("unused")
    private final static String LOGTAG = FirebaseAnalyticsControl.class.getSimpleName();


    /**
     * Read only by useAnalytics for its Remote Config switch.
     */
    private FirebaseRemoteConfig mRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FirebaseAnalyticsControl instance;

    /**
     * Event names for sign-in and sign-out, each sent with an empty bundle.
     */
    private final static String TMT_SINGN_IN = "tmt_sign_in";
    private final static String TMT_SINGN_OUT = "tmt_sign_out";

    public final static String TOS_ACCEPTED = "tos_accept";
    public final static String TOS_NOT_ACCEPTED = "tos_not_accept";
    private final static String TOS_CONSENT_ACTION = "account_action";

    /**
     * All ad events share the AD_ACTION_TRIGGERED event name; AD_ACTION, AD_SOURCE and
     * AD_ERROR_CODE are its bundle keys, filled by logAdAction and logAdError.
     */
    public final static String AD_ACTION_TRIGGERED = "ad_action_triggered";
    public static final String AD_ACTION = "ad_action";
    public static final String AD_SOURCE = "ad_source";
    public static final String AD_ERROR_CODE = "ad_error_code";

    private final static String CONSENT_ACTION_TRIGGERED = "consent_action_triggered";

    public final static String POI_CAMERA_PHOTO = "poi_camera_photo";
    public final static String POI_GALLERY_PHOTO = "poi_gallery_photo";
    private final static String POI_CREATE = "poi_btn_pressed";
    private final static String POI_CONTENT = "poi_content";
    public final static String POI_NO_CONTENT = "poi_no_content";
    
    /**
     * A tracker button press is a single event, with the button name stored under
     * TRACKER_BUTTON_NAME.
     */
    private final static String TRACKER_BUTTON_PRESSED = "tracker_btn_pressed";
    private final static String TRACKER_BUTTON_NAME = "tracker_btn_name";
    public final static String TRACKER_BUTTON_START = "tracker_start_pressed";
    public final static String TRACKER_BUTTON_STOP = "tracker_stop_pressed";
    public final static String TRACKER_BUTTON_PAUSE = "tracker_pause_pressed";
    public final static String TRACKER_BUTTON_RESUME = "tracker_resume_pressed";
    public final static String TRACKER_BUTTON_SHARE = "tracker_share";
    public final static String TRACKER_BUTTON_SET_POI = "tracker_set_poi_pressed";
    
    public final static String SHARE_CHANNEL_MAIL = "share_via_mail";
    public final static String SHARE_CHANNEL_FB = "share_via_facebook";
    public final static String SHARE_CHANNEL_WHATSAPP = "share_via_whatsapp";
    public final static String SHARE_CHANNEL_GPLUS = "share_via_google_plus";

    public final static String INTERSTITIAL_AD_FB_LOADED = "interstitial_ad_fb_loaded";
    public final static String INTERSTITIAL_AD_FB_DISPLAYED = "interstitial_ad_fb_displayed";
    public final static String INTERSTITIAL_AD_FB_CLICKED = "interstitial_ad_fb_clicked";
    public final static String INTERSTITIAL_AD_FB_ERROR = "interstitial_ad_fb_error";

    /**
     * Every share is sent as SHARE_BUTTON_PRESSED and is told apart by SHARE_SOURCE (track, POI or
     * location) and by SHARE_CHANNEL.
     */
    private final static String SHARE_BUTTON_PRESSED = "share_pressed";
    private final static String SHARE_CHANNEL = "share_channel";
    private final static String SHARE_SOURCE = "share_source";
    private final static String SHARE_LOCATION = "share_location";
    private final static String SHARE_TRACK = "share_track";
    private final static String SHARE_POI = "share_poi";
    private final static String SHARE_LOCATION_GPS = "share_location_gps"; 

    /**
     * Event name and parameter keys for a finished trip, filled by logTrackedTrip.
     */
    private final static String TRACKED_TRIP = "tracked_trip";
    private final static String TRACKED_TRIP_LOCATIONS = "tracked_locations";
    private final static String TRACKED_TRIP_POI = "tracked_pois";
    private final static String TRACKED_TRIP_SPEED_AVG = "speed_avg";
    private final static String TRACKED_TRIP_DURATION_MINUTES = "duration_minutes";
    private final static String TRACKED_TRIP_DISTANCE_KM = "distance_km";
    
    private final static String TMT_PURCHASE_SUCCESS = "tmt_purchase_success";
    private final static String TMT_PURCHASE_PRODUCT_ID = "tmt_purchase_product_id";
    private final static String TMT_PURCHASE_ITEM_DETAILS = "tmt_purchase_item_details";
    private final static String TMT_PURCHASE_CANCELED = "tmt_purchase_canceled_by_user";
    private final static String TMT_PURCHASE_ERROR = "tmt_purchase_error";
    private final static String TMT_PURCHASE_ERROR_CODE = "tmt_purchase_error_code";
    private static final String TMT_BILLING_SERVICE_ERROR_REASON = "billing_service_error_reason";
    private static final String TMT_BILLING_SERVICE_ERROR = "tmt_billing_service_error";
    private static final String TMT_APP_ERROR_CODE = "app_error_code";
    private static final String TMT_BILLING_SERVICE_ERROR_CODE = "billing_service_error_code";
    private static final String TMT_BILLING_SERVICE_RESPONSE_CODE = "billing_service_response_code";
    private static final String TMT_BILLING_SERVICE_INIT = "tmt_billing_service_init";
    private static final String TMT_CONSUMPTION_ERROR = "tmt_consumption_error";

    /**
     * Drive connect events and Drive operation events go out under the same GOOGLE_DRIVE event
     * name, each with a different bundle key.
     */
    private static final String GOOGLE_DRIVE = "google_drive";
    private static final String GOOGLE_DRIVE_OPERATION = "drive_operation";
    private static final String GOOGLE_DRIVE_CONNECT_USER = "connect_user";
    public static final String GOOGLE_DRIVE_UPLOAD_TRACK = "upload_track";
    public static final String GOOGLE_DRIVE_DOWNLOAD_TRACK = "download_track";
    public static final String GOOGLE_DRIVE_DOWNLOAD_LIST = "download_file_list";

    /**
     * The RTT_TRACK and RTT_LOCATION events carry only the RTT_IS_PRIVATE flag.
     */
    private static final String RTT_TRACK = "rtt_track";
    private static final String RTT_SHARED_TRACK = "rtt_shared_track";
    private static final String RTT_LOCATION = "rtt_location";
    private static final String RTT_SHARED_LOCATION = "rtt_shared_location";
    private static final String RTT_IS_PRIVATE = "rtt_private_share";

    /**
     * Logs nothing when shareToken is null; otherwise records whether the token is privately
     * shared.
     */
    public void logRealTimeTrackingLocation(ShareToken shareToken){
        Bundle bundle = new Bundle();
        if(shareToken !=null) {
            bundle.putBoolean(RTT_IS_PRIVATE, shareToken.isPrivateShared());
            mFirebaseAnalytics.logEvent(RTT_LOCATION, bundle);
        }
    }

    /**
     * Counts the share as private only when the token string is non-null and non-empty; a null or
     * empty token sends false.
     */
    public void logRealTimeTrackingLocation(String sharedToken, Location location){
        Bundle bundle = new Bundle();
        bundle.putBoolean(RTT_IS_PRIVATE, sharedToken!= null && sharedToken.length()>0);
        mFirebaseAnalytics.logEvent(RTT_LOCATION, bundle);
    }


    /**
     * Private so that instances come only from getInstance.
     */
    private FirebaseAnalyticsControl(Context context){
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static FirebaseAnalyticsControl getInstance(Context context){
        if(instance==null){
            instance = new FirebaseAnalyticsControl(context);
        }
        return instance;
    }
    
    /**
     * The &= keeps the Remote Config result and clears it when the stored user setting is false,
     * so the result is true only when both are true. Uses the application context, not the one
     * given to getInstance.
     */
    public boolean useAnalytics(){
    	Context context = TrackMyTrip.getAppContext();
    	TrackerStateManager trackerStateManager = new TrackerStateManager(context);
    	boolean result = mRemoteConfig.getBoolean(context.getString(R.string.app_rc_use_analytics));
    	result &= trackerStateManager.getUseAnalytics();
    	return result;
    }

	/**
	 * Logs only when useAnalytics allows, putting strValue under the consent-action key.
	 */
	public void logAcceptTOS(String strValue){
        if(useAnalytics()){
			Bundle bundle = new Bundle();
			bundle.putString(TOS_CONSENT_ACTION, strValue);
			mFirebaseAnalytics.logEvent(CONSENT_ACTION_TRIGGERED, bundle);
		}
    }

    /**
     * Logs whatever useAnalytics returns; a null source is sent as "unknown" so the source
     * parameter is always present.
     */
    public void logAdAction(String action, String source){
        Bundle bundle = new Bundle();
        bundle.putString(AD_ACTION, action);
        if(source==null){
            source = "unknown";
        }
        bundle.putString(AD_SOURCE, source);
        mFirebaseAnalytics.logEvent(AD_ACTION_TRIGGERED, bundle);
    }

    /**
     * Uses the same event name as logAdAction, with the error code added as an extra int
     * parameter.
     */
    public void logAdError(String action, int code, String source){
        Bundle bundle = new Bundle();
        bundle.putString(AD_ACTION, action);
        if(source==null){
            source = "unknown";
        }
        bundle.putString(AD_SOURCE, source);
        bundle.putInt(AD_ERROR_CODE, code);
        mFirebaseAnalytics.logEvent(AD_ACTION_TRIGGERED, bundle);
    }

    /**
     * Skips logging when action is null.
     */
    public void logConnectGoogleDrive(String action){
        Bundle bundle = new Bundle();
        if(action !=null) {
            bundle.putString(GOOGLE_DRIVE_CONNECT_USER, action);
            mFirebaseAnalytics.logEvent(GOOGLE_DRIVE, bundle);
        }
    }

    /**
     * Gated on useAnalytics, like the consumption-error, purchase-error, user-cancel and init
     * methods; purchase success and purchase details log without that check.
     */
    public void logInAppBillingServiceError(int code, int appCode){
        if(useAnalytics()){
            Bundle bundle = new Bundle();
            bundle.putInt(TMT_BILLING_SERVICE_ERROR_CODE , code);
            bundle.putInt(TMT_APP_ERROR_CODE, appCode);
            mFirebaseAnalytics.logEvent(TMT_BILLING_SERVICE_ERROR, bundle);
        }
    }

    public void logInAppConsumptionError(int code, String productId){
        if(useAnalytics()){
            Bundle bundle = new Bundle();
            bundle.putInt(TMT_PURCHASE_ERROR_CODE , code);
            bundle.putString(TMT_PURCHASE_PRODUCT_ID, productId);
            mFirebaseAnalytics.logEvent(TMT_CONSUMPTION_ERROR, bundle);
        }
    }

    /**
     * The purchase message goes under the billing-service reason key, the same key the init event
     * uses.
     */
    public void logInAppPurchaseError(int code, String message, String productId){
        if(useAnalytics()){
            Bundle bundle = new Bundle();
            bundle.putInt(TMT_PURCHASE_ERROR_CODE , code);
            bundle.putString(TMT_BILLING_SERVICE_ERROR_REASON, message);
            bundle.putString(TMT_PURCHASE_PRODUCT_ID, productId);
            mFirebaseAnalytics.logEvent(TMT_PURCHASE_ERROR, bundle);
        }
    }

    public void logInAppPurchaseSuccess(String productId){
        Bundle bundle = new Bundle();
        bundle.putString(TMT_PURCHASE_PRODUCT_ID, productId);
        mFirebaseAnalytics.logEvent(TMT_PURCHASE_SUCCESS, bundle);
    }

    public void logInAppPurchaseUserCanceled(String productId){
        if(useAnalytics()){
            Bundle bundle = new Bundle();
            bundle.putString(TMT_PURCHASE_PRODUCT_ID, productId);
            mFirebaseAnalytics.logEvent(TMT_PURCHASE_CANCELED, bundle);
        }
    }

    /**
     * The response code and message are sent for every code, not only for failures.
     */
    public void logInitInAppBillingService(int code, String message){
        if(useAnalytics()){
            Bundle bundle = new Bundle();
            bundle.putInt(TMT_BILLING_SERVICE_RESPONSE_CODE, code);
            bundle.putString(TMT_BILLING_SERVICE_ERROR_REASON, message);
            mFirebaseAnalytics.logEvent(TMT_BILLING_SERVICE_INIT, bundle);
        }
    }

    /**
     * A null type logs nothing; otherwise the event shares the GOOGLE_DRIVE name with
     * logConnectGoogleDrive but uses a different key.
     */
    public void logGoogleDriveOperation(String type){
        Bundle bundle = new Bundle();
        if(type!=null){
            bundle.putString(GOOGLE_DRIVE_OPERATION, type);
            mFirebaseAnalytics.logEvent(GOOGLE_DRIVE, bundle);
        }
    }

    public void logInAppPurchaseDetails(String productId){
        Bundle bundle = new Bundle();
        bundle.putString(TMT_PURCHASE_PRODUCT_ID, productId);
        mFirebaseAnalytics.logEvent(TMT_PURCHASE_ITEM_DETAILS, bundle);
    }
    
    /**
     * Sends the event with no parameters.
     */
    public void logSignedIn(){
    	Bundle bundle = new Bundle();
    	mFirebaseAnalytics.logEvent(TMT_SINGN_IN, bundle);
    }

    public void logSignedOut(){
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent(TMT_SINGN_OUT, bundle);
	}

    /**
     * Logs whatever useAnalytics returns, with strValue as the only parameter.
     */
    public void logSetPOIPressed(String strValue){
		Bundle bundle = new Bundle();
		bundle.putString(POI_CONTENT, strValue);
		mFirebaseAnalytics.logEvent(POI_CREATE, bundle);
    }

    public void logTrackerBtnPressed(String strValue){
    	Bundle bundle = new Bundle();
    	bundle.putString(TRACKER_BUTTON_NAME, strValue);
    	mFirebaseAnalytics.logEvent(TRACKER_BUTTON_PRESSED, bundle);
    }

    /**
     * Sends a trip summary only for a non-null track with more than 10 locations and a positive
     * total distance; otherwise nothing is logged. The average speed is passed through
     * UnitsUtils.metersec2kmh.
     */
    public void logTrackedTrip(Track track){
        if(track!=null) {
            Bundle bundle = new Bundle();
            TrackStatistics trackStatistics = track.getTrackStatistics();
            int locationCnt = trackStatistics.getLocationCnt();

            if(locationCnt > 10) {
                bundle.putInt(TRACKED_TRIP_LOCATIONS, locationCnt);
                bundle.putInt(TRACKED_TRIP_POI, trackStatistics.getWayPointCnt());
                bundle.putFloat(TRACKED_TRIP_SPEED_AVG,
                        UnitsUtils.metersec2kmh(trackStatistics.getAvgSpeed()));

                long durationMillis = trackStatistics.getDuration();
                // toMinutes truncates before the value is widened to double; for example, 150000
                // ms gives 2.0, not 2.5.
                bundle.putDouble(TRACKED_TRIP_DURATION_MINUTES, TimeUnit.MILLISECONDS.toMinutes(durationMillis));

                float distMeters = trackStatistics.getTotalDistance();
                if (distMeters > 0) {
                    // Stored in kilometres; for example, 2500 m gives 2.5.
                    bundle.putDouble(TRACKED_TRIP_DISTANCE_KM, distMeters / 1000.0f);
                    mFirebaseAnalytics.logEvent(TRACKED_TRIP, bundle);
                }
            }
        }
    }

    /**
     * A null token logs nothing.
     */
    public void logRealTimeTrackingTrack(ShareToken shareToken){
        Bundle bundle = new Bundle();
        if(shareToken !=null) {
            bundle.putBoolean(RTT_IS_PRIVATE, shareToken.isPrivateShared());
            mFirebaseAnalytics.logEvent(RTT_TRACK, bundle);
        }
    }

    /**
     * Logs whatever useAnalytics returns; the channel is stored as given, even when null.
     */
    public void logShareTrack(String chennel){
    	Bundle bundle = new Bundle();
    	bundle.putString(SHARE_SOURCE, SHARE_TRACK);
    	bundle.putString(SHARE_CHANNEL, chennel);
    	mFirebaseAnalytics.logEvent(SHARE_BUTTON_PRESSED, bundle);
    }

    /**
     * When a location is present, it is attached as a Parcelable under SHARE_LOCATION_GPS; without
     * it, only the source and channel are sent.
     */
    public void logSharePOI(String chennel, Location mLocation){
    	Bundle bundle = new Bundle();
    	bundle.putString(SHARE_SOURCE, SHARE_POI);
    	if(mLocation!=null) {
            bundle.putParcelable(SHARE_LOCATION_GPS, mLocation);
        }
        bundle.putString(SHARE_CHANNEL, chennel);
        mFirebaseAnalytics.logEvent(SHARE_BUTTON_PRESSED, bundle);
    }

    /**
     * Same as logSharePOI, but with the location share source.
     */
    public void logShareLocation(String chennel, Location mLocation){
    	Bundle bundle = new Bundle();
    	bundle.putString(SHARE_SOURCE, SHARE_LOCATION);
    	if(mLocation!=null){
    		bundle.putParcelable(SHARE_LOCATION_GPS, mLocation);
    	}
    	bundle.putString(SHARE_CHANNEL, chennel);
    	mFirebaseAnalytics.logEvent(SHARE_BUTTON_PRESSED, bundle);
    }
}
