// Stand-in for Facebook Audience Network (audience-network-sdk, not served here): serves a plain ad
// to every request. loadAd logs the request and tells the listener onAdLoaded on the main thread, as
// a network answers later; show() tells it the ad was displayed and dismissed. It puts nothing on
// screen: an ad's content is the network's.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Log.i("InterstitialAd", "ad requested for placement " + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        });
    }

    /** True from the load's answer until the ad is shown. */
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Returns false when no ad is loaded; otherwise the ad is displayed and dismissed. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
