/*
 * Gives typed access to the label, unit and value TextViews inside the stats_key_value_container
 * layout, whose root is a LinearLayout. inflate creates the view tree and hands its root to bind.
 * bind looks up each child by id in a fixed order and fails on the first one that is absent, so a
 * constructed binding always has all three views set.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsKeyValueContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView statsLabel;

  @NonNull
  public final TextView statsUnit;

  @NonNull
  public final TextView statsValue;

  private StatsKeyValueContainerBinding(@NonNull LinearLayout rootView, @NonNull TextView statsLabel,
      @NonNull TextView statsUnit, @NonNull TextView statsValue) {
    this.rootView = rootView;
    this.statsLabel = statsLabel;
    this.statsUnit = statsUnit;
    this.statsValue = statsValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsKeyValueContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsKeyValueContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout params and attachment happens below, so with
    // attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.stats_key_value_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsKeyValueContainerBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id still holds the id whose lookup just failed, and the code after the block
    // turns it into a readable name; for example, if stats_unit is absent, the message names
    // stats_unit.
    missingId: {
      id = R.id.stats_label;
      TextView statsLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsLabel == null) {
        break missingId;
      }

      id = R.id.stats_unit;
      TextView statsUnit = ViewBindings.findChildViewById(rootView, id);
      if (statsUnit == null) {
        break missingId;
      }

      id = R.id.stats_value;
      TextView statsValue = ViewBindings.findChildViewById(rootView, id);
      if (statsValue == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all children are found, so a root of another type
      // fails here with a ClassCastException rather than the missing-id error.
      return new StatsKeyValueContainerBinding((LinearLayout) rootView, statsLabel, statsUnit,
          statsValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
