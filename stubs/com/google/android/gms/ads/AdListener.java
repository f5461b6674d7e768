// Stand-in for Google Mobile Ads (play-services-ads, not served here): banner load callback,
// empty by default so callers override only what they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
