/*
 * Decides whether ads appear and builds banner views. Every decision starts from the stored
 * show-ads flag read through a fresh TrackerStateManager. Banner creation attaches an AdView to
 * the caller's layout. Interstitial decisions also read a display interval and a per-target switch
 * from Firebase Remote Config, and keep an operation counter in TrackerStateManager between calls.
 */
package com.garlenix.android.tmt.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.location.provider.LastLocationFinder;

public class AdControl {

	/**
	 * Places where an interstitial may follow; showInterstitial maps each value to its own Remote
	 * Config boolean.
	 */
	public enum INTERSTITIAL_TATGET {
		CREATE_TRACK,
		CREATE_POI,
		DETAILS_VIEW_LEAVE
		}


	private final static String TAG = "AdControl";


	public static AdRequest createBannerAdRequest(Context context) {
		LastLocationFinder mLastLocationFinder = LastLocationFinder.getInstance(context);
		mLastLocationFinder.getLastKnownLocation();
		return new AdRequest.Builder().build();
	}

	public static AdSize getAdSize(Context context) {
	    return AdSize.SMART_BANNER;
	}

	/**
	 * Returns the loading AdView, or null when layout is null or ads are off. With ads off, a
	 * non-null layout is hidden with GONE so it takes no space. Debug builds use the test ad unit
	 * id. The listener is attached before loadAd so the load callbacks reach it.
	 */
	public static AdView getBannerAds(Context context, LinearLayout layout, AdListener statusListener) {
		AdView adView = null;
		
		if (layout != null && showAds(context)) {
			adView = new AdView(context);
			adView.setAdUnitId(TrackMyTrip.isDebugVerison() 
							? context.getResources().getString(R.string.banner_ad_unit_test_id)
							: context.getResources().getString(R.string.banner_ad_unit_release_id));
			adView.setAdSize(getAdSize(context));
			layout.addView(adView);
			adView.setAdListener(statusListener);
			adView.loadAd(createBannerAdRequest(context));
		} else if (layout != null) {
			layout.setVisibility(LinearLayout.GONE);
		}
		return adView;
	}
	
	public static boolean showAds(Context context){
    	boolean  result = false;
    	TrackerStateManager trackerStateManager = new TrackerStateManager(context);
    	result = trackerStateManager.getSowAds();
    	return result;
    }

	/**
	 * True only when both the global show-ads flag and the POI-details setting are set;
	 * showAdsInTrackDetails works the same way with the track-details setting.
	 */
	public static boolean showAdsInPOIDetails(Context context){
    	boolean  result = false;
    	TrackerStateManager trackerStateManager = new TrackerStateManager(context);
    	result = trackerStateManager.showInPOIDetails();
		return showAds(context) && result;
    }

	public static boolean showAdsInTrackDetails(Context context){
		boolean  result = false;
		TrackerStateManager trackerStateManager = new TrackerStateManager(context);
		result = trackerStateManager.showInTrackDetails();
		return showAds(context) && result;
	}

	/**
	 * Returns false without counting when ads are off. While the stored count is below the Remote
	 * Config interval, each call adds one to the count and returns false. For example, with
	 * interval 3 and a stored count of 0, three calls return false and store 1, 2 and 3; the
	 * fourth reaches the switch and returns that target's flag. A count already at or above the
	 * interval, as with interval 0, leaves the counter untouched.
	 */
	public static boolean showInterstitial(INTERSTITIAL_TATGET target){
		boolean result = false;

		if(!showAds(TrackMyTrip.getAppContext())){
			return false;
		}

		FirebaseRemoteConfig remoteConfig =  FirebaseRemoteConfig.getInstance();
		long displayInterval = remoteConfig.getLong(TrackMyTrip.getAppContext().getString(R.string.app_rc_ads_interstitial_interval));
		int opsSinceLastDisplay = new TrackerStateManager(TrackMyTrip.getAppContext()).getOpsSinceInterstitialDisplay();

		// count operations until the configured interval since the last interstitial is reached
		if(opsSinceLastDisplay < displayInterval){
			new TrackerStateManager(TrackMyTrip.getAppContext()).setOpsSinceInterstitialDisplay(opsSinceLastDisplay+1);
			return result;
		}

		switch(target){
			case CREATE_TRACK:
				result = FirebaseRemoteConfig.getInstance().getBoolean(TrackMyTrip.getAppContext().getString(R.string.app_rc_ads_interstitial_create_track));
				break;
			case DETAILS_VIEW_LEAVE:
				result = FirebaseRemoteConfig.getInstance().getBoolean(TrackMyTrip.getAppContext().getString(R.string.app_rc_ads_interstitial_details_view_leave));
				break;
			case CREATE_POI:
				result = FirebaseRemoteConfig.getInstance().getBoolean(TrackMyTrip.getAppContext().getString(R.string.app_rc_ads_interstitial_create_poi));
				break;
		}
		return result;
	}

}
