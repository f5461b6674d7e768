/*
 * Binds a CardView panel holding two key-value containers for distance and duration. Each
 * container is located as a View, checked for null, and then wrapped by
 * StatsMapKeyValueContainerMediumBinding.bind; the nested bindings and the card root are stored in
 * final fields.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class SlidingStatsBasicTrackingBinding {
  private final CardView rootView;

  public final StatsMapKeyValueContainerMediumBinding distanceKeyValStat;

  public final StatsMapKeyValueContainerMediumBinding durationKeyValStat;

  private SlidingStatsBasicTrackingBinding(CardView rootView,
      StatsMapKeyValueContainerMediumBinding distanceKeyValStat,
      StatsMapKeyValueContainerMediumBinding durationKeyValStat) {
    this.rootView = rootView;
    this.distanceKeyValStat = distanceKeyValStat;
    this.durationKeyValStat = durationKeyValStat;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static SlidingStatsBasicTrackingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SlidingStatsBasicTrackingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // bind receives the card itself, never the parent; a true attachToParent with a null parent
    // throws in addView.
    View root = inflater.inflate(R.layout.sliding_stats_basic_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SlidingStatsBasicTrackingBinding bind(View rootView) {
    int id;
    missingId: {
      // distanceKeyValStat is checked before durationKeyValStat, so with both missing the
      // exception names distanceKeyValStat only.
      id = R.id.distanceKeyValStat;
      View distanceKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (distanceKeyValStat == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_distanceKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(distanceKeyValStat);

      id = R.id.durationKeyValStat;
      View durationKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (durationKeyValStat == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_durationKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(durationKeyValStat);

      // The CardView cast happens only after both containers were bound; a root of another type
      // throws ClassCastException here.
      return new SlidingStatsBasicTrackingBinding((CardView) rootView, binding_distanceKeyValStat,
          binding_durationKeyValStat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
