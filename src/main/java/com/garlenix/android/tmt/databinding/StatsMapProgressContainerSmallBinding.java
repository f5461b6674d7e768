/*
 * Binds the stats_map_progress_container_small layout, a LinearLayout holding a ProgressBar and a
 * label TextView. inflate builds the tree and delegates to bind, which resolves
 * gpsStatusProgressBar first and then stats_label. It constructs the binding only when both exist,
 * and otherwise throws naming the first missing id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsMapProgressContainerSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar gpsStatusProgressBar;

  @NonNull
  public final TextView statsLabel;

  private StatsMapProgressContainerSmallBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar gpsStatusProgressBar, @NonNull TextView statsLabel) {
    this.rootView = rootView;
    this.gpsStatusProgressBar = gpsStatusProgressBar;
    this.statsLabel = statsLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsMapProgressContainerSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsMapProgressContainerSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives proper layout params while leaving
    // attachment to the next step.
    View root = inflater.inflate(R.layout.stats_map_progress_container_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsMapProgressContainerSmallBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order decides the message when several views are absent: if both are missing, only
    // gpsStatusProgressBar is reported, because its check comes first.
    missingId: {
      id = R.id.gpsStatusProgressBar;
      ProgressBar gpsStatusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusProgressBar == null) {
        break missingId;
      }

      id = R.id.stats_label;
      TextView statsLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsLabel == null) {
        break missingId;
      }

      return new StatsMapProgressContainerSmallBinding((LinearLayout) rootView,
          gpsStatusProgressBar, statsLabel);
    }
    // id holds whichever lookup failed before the break, and its resource name is embedded in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
