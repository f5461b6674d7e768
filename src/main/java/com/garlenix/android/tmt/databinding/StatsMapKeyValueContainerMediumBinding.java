/*
 * Binds the stats_map_key_value_container_medium layout, a LinearLayout holding label, unit and
 * value TextViews, to final fields. Both inflate overloads end in bind, which is also the entry
 * point for a root inflated elsewhere. bind resolves the three children in label, unit, value
 * order and throws before constructing anything if one is absent.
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

public final class StatsMapKeyValueContainerMediumBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView statsLabel;

  @NonNull
  public final TextView statsUnit;

  @NonNull
  public final TextView statsValue;

  private StatsMapKeyValueContainerMediumBinding(@NonNull LinearLayout rootView,
      @NonNull TextView statsLabel, @NonNull TextView statsUnit, @NonNull TextView statsValue) {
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
  public static StatsMapKeyValueContainerMediumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsMapKeyValueContainerMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the inflated root itself rather than the
    // parent; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.stats_map_key_value_container_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsMapKeyValueContainerMediumBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment comes before its lookup, so breaking out leaves the failing id in id. The
    // block returns only when all three views were found.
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

      return new StatsMapKeyValueContainerMediumBinding((LinearLayout) rootView, statsLabel,
          statsUnit, statsValue);
    }
    // getResourceName converts the int id into its resource name for the message; for example, a
    // missing stats_value yields a message ending in that view's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
