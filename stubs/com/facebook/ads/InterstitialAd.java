// Stand-in for Facebook Audience Network (audience-network-sdk, not served here): never serves an
// ad; loadAd logs the request and tells the listener onError.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

    /** "No fill": no ad is available for the request. */
    private static final int NO_FILL_ERROR_CODE = 1001;

    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Log.i("InterstitialAd", "no ad for placement " + placementId);
        if (adListener != null) {
            adListener.onError(this, new AdError(NO_FILL_ERROR_CODE, "No ad service: no ad served."));
        }
    }

    /** Always false: no ad is ever loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Returns false: there is never an ad to show. */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
