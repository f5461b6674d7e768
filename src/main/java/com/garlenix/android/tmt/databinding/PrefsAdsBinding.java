/*
 * Binds the ads preference layout: its LinearLayout root, exposed both through getRoot and as
 * prefAds, and the child layout prefsBannerAdLayout.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class PrefsAdsBinding {
  private final LinearLayout rootView;

  public final LinearLayout prefAds;

  public final LinearLayout prefsBannerAdLayout;

  private PrefsAdsBinding(LinearLayout rootView, LinearLayout prefAds,
      LinearLayout prefsBannerAdLayout) {
    this.rootView = rootView;
    this.prefAds = prefAds;
    this.prefsBannerAdLayout = prefsBannerAdLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PrefsAdsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrefsAdsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.prefs_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrefsAdsBinding bind(View rootView) {
    int id;
    missingId: {
      // prefAds is taken from the root by cast rather than by lookup, so it is the same object as
      // rootView and this step never breaks out of the block.
      LinearLayout prefAds = (LinearLayout) rootView;

      id = R.id.prefsBannerAdLayout;
      LinearLayout prefsBannerAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (prefsBannerAdLayout == null) {
        break missingId;
      }

      return new PrefsAdsBinding((LinearLayout) rootView, prefAds, prefsBannerAdLayout);
    }
    // Only the banner layout lookup can lead here, so id is always R.id.prefsBannerAdLayout when
    // this runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
