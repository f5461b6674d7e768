/*
 * Wraps an Audience Network interstitial that is shown as soon as it finishes loading and whose
 * displays, loads, clicks and errors are logged to Firebase Analytics. The ad object exists only
 * when ads are enabled and the device fingerprint does not contain "generic"; otherwise every
 * method does nothing. setCurrentSource should come before loadAd so that the logged events carry
 * the right source. Each display resets TrackerStateManager's ops-since-display counter to 1 and
 * increments its display count.
 */
package com.garlenix.android.tmt.ads;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;

public class FacebookInterstitialAd {
    private static final String LOGTAG = "FacebookInterstitialAd";

    private Context mContext;
    private InterstitialAd interstitialAd;
    private TrackerStateManager mAppStateMgr;
    private String mCurrentSource;
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    public FacebookInterstitialAd(Context context) {
        mContext = context;

        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance(mContext);
        mAppStateMgr = new TrackerStateManager(mContext);

        // Both conditions are checked once, here; if they fail, interstitialAd stays null for the
        // lifetime of this object.
        if (AdControl.showAds(mContext) && !Build.FINGERPRINT.contains("generic")) {
            interstitialAd = new InterstitialAd(mContext, mContext.getResources().getString(R.string.app_facebook_placement_id));
            // Set a listener to get notified on changes or when the user interact with the ad.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    mFirebaseAnalyticsControl.logAdAction("interstitial_ad_fb_displayed", mCurrentSource);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    mFirebaseAnalyticsControl.logAdError("interstitial_ad_fb_error", adError.getErrorCode(), mCurrentSource);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    mFirebaseAnalyticsControl.logAdAction("interstitial_ad_fb_loaded", mCurrentSource);
                    // Loading and showing are chained, so a caller that calls loadAd gets the ad
                    // displayed without calling showAd itself.
                    showAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    mFirebaseAnalyticsControl.logAdAction("interstitial_ad_fb_clicked", mCurrentSource);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        } else {
            interstitialAd = null;
        }
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public boolean isAdLoaded() {
        // showAds is checked again because ads can be turned off, for example by a purchase, after
        // this object was built.
        return (interstitialAd != null && interstitialAd.isAdLoaded() && AdControl.showAds(mContext));
    }

    /**
     * Does nothing when the ad object was never created or when ads are currently disabled.
     */
    public void loadAd() {
        // Load a new interstitial.
        if (interstitialAd != null && AdControl.showAds(mContext)) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Stored and attached to every analytics event logged from the listener until it is changed.
     */
    public void setCurrentSource(String source) {
        mCurrentSource = source;
    }

    public void showAd() {
        if (interstitialAd != null) {
            // The counters are updated before show() is called.
            mAppStateMgr.setOpsSinceInterstitialDisplay(1);
            mAppStateMgr.incInterstitialDisplayCnt();
            interstitialAd.show();
        }
    }
}
