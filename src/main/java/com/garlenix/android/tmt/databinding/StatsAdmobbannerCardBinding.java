/*
 * Wraps the banner card, whose root LinearLayout is itself the only view exposed. bind needs no
 * child lookups, so it can fail only on a null root or one that is not a LinearLayout.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

public final class StatsAdmobbannerCardBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, reached under its own name.
   */
  @NonNull
  public final LinearLayout recyclerBannerLayout;

  private StatsAdmobbannerCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout recyclerBannerLayout) {
    this.rootView = rootView;
    this.recyclerBannerLayout = recyclerBannerLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsAdmobbannerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsAdmobbannerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; it receives the view below when asked, and then must
    // not be null.
    View root = inflater.inflate(R.layout.stats_admobbanner_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsAdmobbannerCardBinding bind(@NonNull View rootView) {
    // With no child ids to look up, a null root is the only failure checked, and it is reported
    // with the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout recyclerBannerLayout = (LinearLayout) rootView;

    return new StatsAdmobbannerCardBinding((LinearLayout) rootView, recyclerBannerLayout);
  }
}
