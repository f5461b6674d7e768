// Stand-in for Google Mobile Ads (play-services-ads, not served here): the error handed to
// AdListener.onAdFailedToLoad.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
