// Stand-in for Google Mobile Ads (play-services-ads, not served here): initialization result,
// carrying nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
