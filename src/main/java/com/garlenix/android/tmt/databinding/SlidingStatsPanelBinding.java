/*
 * Gives typed access to the views of the sliding statistics panel. inflate creates the layout's
 * view tree and passes it to bind. bind looks up each required child by id, binds the five
 * included sections through their own binding classes, and stores everything in final fields. The
 * first required view that is not found stops the lookup and raises a NullPointerException naming
 * that id, so a binding object exists only when every field is filled.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class SlidingStatsPanelBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bannerLayout;

  @NonNull
  public final LinearLayout collapsedLayout;

  /**
   * Each nested binding like this one is built by the section's own bind method from the child
   * view found under the matching id.
   */
  @NonNull
  public final SlidingStatsBasicBinding statsBasic;

  @NonNull
  public final SlidingStatsBasicTrackingBinding statsBasicTrackInfo;

  @NonNull
  public final SlidingStatsExtendedTrackingBinding statsExtendedTrackInfo;

  @NonNull
  public final SlidingStatsGeolocationBinding statsGeoLocation;

  @NonNull
  public final SlidingStatsWaitingGpsBinding statsWaitingGPS;

  private SlidingStatsPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bannerLayout, @NonNull LinearLayout collapsedLayout,
      @NonNull SlidingStatsBasicBinding statsBasic,
      @NonNull SlidingStatsBasicTrackingBinding statsBasicTrackInfo,
      @NonNull SlidingStatsExtendedTrackingBinding statsExtendedTrackInfo,
      @NonNull SlidingStatsGeolocationBinding statsGeoLocation,
      @NonNull SlidingStatsWaitingGpsBinding statsWaitingGPS) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.collapsedLayout = collapsedLayout;
    this.statsBasic = statsBasic;
    this.statsBasicTrackInfo = statsBasicTrackInfo;
    this.statsExtendedTrackInfo = statsExtendedTrackInfo;
    this.statsGeoLocation = statsGeoLocation;
    this.statsWaitingGPS = statsWaitingGPS;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidingStatsPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing is attached here, so the caller must add getRoot() to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidingStatsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root the parent's layout params;
    // attaching happens below instead. When attachToParent is true, the parent must not be null,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.sliding_stats_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidingStatsPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Every failed lookup breaks out of this labeled block, which skips the return and falls
    // through to the throw, with id still holding the id that failed.
    missingId: {
      id = R.id.bannerLayout;
      LinearLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.collapsedLayout;
      LinearLayout collapsedLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsedLayout == null) {
        break missingId;
      }

      id = R.id.statsBasic;
      View statsBasic = ViewBindings.findChildViewById(rootView, id);
      if (statsBasic == null) {
        break missingId;
      }
      // The section is bound right after its lookup, so a fault inside it surfaces before the
      // remaining sections here are checked.
      SlidingStatsBasicBinding binding_statsBasic = SlidingStatsBasicBinding.bind(statsBasic);

      id = R.id.statsBasicTrackInfo;
      View statsBasicTrackInfo = ViewBindings.findChildViewById(rootView, id);
      if (statsBasicTrackInfo == null) {
        break missingId;
      }
      SlidingStatsBasicTrackingBinding binding_statsBasicTrackInfo = SlidingStatsBasicTrackingBinding.bind(statsBasicTrackInfo);

      id = R.id.statsExtendedTrackInfo;
      View statsExtendedTrackInfo = ViewBindings.findChildViewById(rootView, id);
      if (statsExtendedTrackInfo == null) {
        break missingId;
      }
      SlidingStatsExtendedTrackingBinding binding_statsExtendedTrackInfo = SlidingStatsExtendedTrackingBinding.bind(statsExtendedTrackInfo);

      id = R.id.statsGeoLocation;
      View statsGeoLocation = ViewBindings.findChildViewById(rootView, id);
      if (statsGeoLocation == null) {
        break missingId;
      }
      SlidingStatsGeolocationBinding binding_statsGeoLocation = SlidingStatsGeolocationBinding.bind(statsGeoLocation);

      id = R.id.statsWaitingGPS;
      View statsWaitingGPS = ViewBindings.findChildViewById(rootView, id);
      if (statsWaitingGPS == null) {
        break missingId;
      }
      SlidingStatsWaitingGpsBinding binding_statsWaitingGPS = SlidingStatsWaitingGpsBinding.bind(statsWaitingGPS);

      // This is reached only when all seven lookups succeeded; the cast still requires a
      // RelativeLayout root.
      return new SlidingStatsPanelBinding((RelativeLayout) rootView, bannerLayout, collapsedLayout,
          binding_statsBasic, binding_statsBasicTrackInfo, binding_statsExtendedTrackInfo,
          binding_statsGeoLocation, binding_statsWaitingGPS);
    }
    // getResourceName expands the id to a full name of the form package:id/name, for example
    // ending in id/bannerLayout when the first lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
