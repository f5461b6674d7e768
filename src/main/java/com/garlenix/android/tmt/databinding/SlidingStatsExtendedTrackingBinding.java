/*
 * Binds an extended stats panel of six key-value containers, for average and maximum speed,
 * elevation gain and loss, and maximum and minimum height, under a LinearLayout root. For each
 * container, bind looks up a plain View, stops if it is absent, and otherwise wraps it with
 * StatsMapKeyValueContainerMediumBinding.bind. The six nested bindings go to the private
 * constructor and are kept in final fields, giving callers typed access to every cell.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class SlidingStatsExtendedTrackingBinding {
  private final LinearLayout rootView;

  public final StatsMapKeyValueContainerMediumBinding avgSpeedKeyValStat;

  public final StatsMapKeyValueContainerMediumBinding elevationGainKeyValStat;

  public final StatsMapKeyValueContainerMediumBinding elevationLossKeyValStat;

  public final StatsMapKeyValueContainerMediumBinding maxHeightKeyValStat;

  public final StatsMapKeyValueContainerMediumBinding maxSpeedKeyValStat;

  public final StatsMapKeyValueContainerMediumBinding minHeightKeyValStat;

  /**
   * All six parameters share one type, so the compiler cannot catch swapped arguments; the call in
   * bind must keep this exact order.
   */
  private SlidingStatsExtendedTrackingBinding(LinearLayout rootView,
      StatsMapKeyValueContainerMediumBinding avgSpeedKeyValStat,
      StatsMapKeyValueContainerMediumBinding elevationGainKeyValStat,
      StatsMapKeyValueContainerMediumBinding elevationLossKeyValStat,
      StatsMapKeyValueContainerMediumBinding maxHeightKeyValStat,
      StatsMapKeyValueContainerMediumBinding maxSpeedKeyValStat,
      StatsMapKeyValueContainerMediumBinding minHeightKeyValStat) {
    this.rootView = rootView;
    this.avgSpeedKeyValStat = avgSpeedKeyValStat;
    this.elevationGainKeyValStat = elevationGainKeyValStat;
    this.elevationLossKeyValStat = elevationLossKeyValStat;
    this.maxHeightKeyValStat = maxHeightKeyValStat;
    this.maxSpeedKeyValStat = maxSpeedKeyValStat;
    this.minHeightKeyValStat = minHeightKeyValStat;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SlidingStatsExtendedTrackingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SlidingStatsExtendedTrackingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by addView after inflation so that bind always gets this layout's
    // root.
    View root = inflater.inflate(R.layout.sliding_stats_extended_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SlidingStatsExtendedTrackingBinding bind(View rootView) {
    int id;
    // Lookups run avgSpeed, elevationGain, elevationLoss, maxHeight, maxSpeed, minHeight; for
    // example, if only maxHeightKeyValStat is missing, three nested binds have already run, id
    // equals R.id.maxHeightKeyValStat, and that name is what the exception reports.
    missingId: {
      id = R.id.avgSpeedKeyValStat;
      View avgSpeedKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (avgSpeedKeyValStat == null) {
        break missingId;
      }
      // Nested binding starts as soon as each container is found, so an exception from inside a
      // nested bind escapes directly and is not turned into a missing-ID message.
      StatsMapKeyValueContainerMediumBinding binding_avgSpeedKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(avgSpeedKeyValStat);

      id = R.id.elevationGainKeyValStat;
      View elevationGainKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (elevationGainKeyValStat == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_elevationGainKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(elevationGainKeyValStat);

      id = R.id.elevationLossKeyValStat;
      View elevationLossKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (elevationLossKeyValStat == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_elevationLossKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(elevationLossKeyValStat);

      id = R.id.maxHeightKeyValStat;
      View maxHeightKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (maxHeightKeyValStat == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_maxHeightKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(maxHeightKeyValStat);

      id = R.id.maxSpeedKeyValStat;
      View maxSpeedKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (maxSpeedKeyValStat == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_maxSpeedKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(maxSpeedKeyValStat);

      id = R.id.minHeightKeyValStat;
      View minHeightKeyValStat = ViewBindings.findChildViewById(rootView, id);
      if (minHeightKeyValStat == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_minHeightKeyValStat = StatsMapKeyValueContainerMediumBinding.bind(minHeightKeyValStat);

      // The binding object is built only after all six containers are bound, so a failure at any
      // step yields no partial object; a root that is not a LinearLayout throws ClassCastException
      // at this cast.
      return new SlidingStatsExtendedTrackingBinding((LinearLayout) rootView,
          binding_avgSpeedKeyValStat, binding_elevationGainKeyValStat,
          binding_elevationLossKeyValStat, binding_maxHeightKeyValStat, binding_maxSpeedKeyValStat,
          binding_minHeightKeyValStat);
    }
    // id still holds the resource whose lookup failed; getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
