/*
 * Preference that shows a banner ad inside its own view when AdControl.showAds allows it. Each
 * bind finds the ad container, destroys any earlier AdView and asks AdControl to build a new
 * banner. A listener makes the container visible once an ad has loaded.
 */
package com.garlenix.android.tmt.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.ads.AdControl;

public class AdsPreference extends Preference {
    private Context mContext;
    private View mAdsPreferenceView;
    private AdView mAdView;

    public AdsPreference(Context context) {
        super(context);
        this.mContext = context;
    }

    public AdsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AdsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Does nothing until onBindView has stored the bound view, because the container is looked up
     * inside it.
     */
    protected void initBannerAds() {
        if (mAdsPreferenceView != null) {
            final LinearLayout layout = (LinearLayout) mAdsPreferenceView.findViewById(R.id.prefsBannerAdLayout);

            AdListener adListener = new AdListener() {
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }
            };

            // The returned AdView is kept so the next bind can destroy it before creating another.
            mAdView = AdControl.getBannerAds(mContext, layout, adListener);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mAdsPreferenceView = view.findViewById(R.id.prefAds);
        boolean showAds = AdControl.showAds(mContext);

        if (showAds) {
            // A new banner is built on every bind, so the previous one is destroyed first rather
            // than left running.
            if (mAdView != null) {
                mAdView.destroy();
            }
            initBannerAds();
        }
    }
}
