/*
 * Holds a banner ad card. The constructor passes the context, the recyclerBannerLayout container
 * and a load listener to AdControl.getBannerAds, keeps the returned AdView, and shows the
 * container once onAdLoaded fires. Binding does nothing, since the card takes no item data.
 */
package com.garlenix.android.tmt.apapter;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.ads.AdControl;

public class AdmobBannerViewHolder extends AbstractViewHolder {
    // The banner to load.
    private AdView adView;

    public AdmobBannerViewHolder(View view, int viewType) {
        super(view, viewType);

        final LinearLayout adLayout = (LinearLayout)view.findViewById(R.id.recyclerBannerLayout);
        // Without the container, no listener or banner is set up and adView stays null.
        if(adLayout != null) {
            AdListener listener = new AdListener(){
                @Override
                public void onAdLoaded() {
                    adLayout.setVisibility(View.VISIBLE);
                }
            };
            this.adView = AdControl.getBannerAds(mContext, adLayout, listener);
        }
    }

    @Override
    public void bindItem(Object item) {
        // empty
    }
}
