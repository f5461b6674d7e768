/*
 * Base fragment that shows a banner ad in the layout's bannerLayout view and ties the ad to the
 * fragment lifecycle. The ad is paused in onPause and resumed, or lazily created, in onResume. It
 * is destroyed in onDestroy or as soon as AdControl reports that ads should no longer be shown.
 * Subclasses call initBannerAds with their layout and can override showBannerAdd to opt out.
 */
package com.garlenix.android.tmt.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.ads.AdControl;

public class AdsFragment extends Fragment {

	private AdView adView;
	/**
	 * Kept so that onResume can build the banner later if none exists yet.
	 */
	private LinearLayout mFragmentLayout;
	
	protected void initBannerAds(LinearLayout fragmentLayout) {
		mFragmentLayout = fragmentLayout;
		
		if (showBannerAdd()) {
			final LinearLayout adsLayout = (LinearLayout) fragmentLayout
					.findViewById(R.id.bannerLayout);

			if (adsLayout != null) {
				AdListener listener = new AdListener() {

					@Override
					public void onAdLoaded() {
						// The banner area stays hidden until an ad has actually loaded.
						adsLayout.setVisibility(View.VISIBLE);
					}
				};

				adView = AdControl.getBannerAds(getActivity(), adsLayout, listener);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pause the AdView.
		BaseAdView adView = this.adView;
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (AdControl.showAds(getActivity())) {
			if (adView == null) {
				initBannerAds(mFragmentLayout);
			} else {
				adView.resume();
			}
		} else {
			// Ads are switched off: destroy the view, hide the area and clear the field, so a
			// later resume with ads allowed builds a fresh banner.
			if (adView != null) {
				adView.destroy();
			}
			
			// hide AdView layout
			LinearLayout adsLayout = (LinearLayout) getActivity().findViewById(R.id.bannerLayout);
			if(adsLayout != null) {
				adsLayout.setVisibility(View.GONE);
			}
			
			adView = null;
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
	
	protected boolean showBannerAdd() {
		return true;
	}
}
