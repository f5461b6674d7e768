/*
 * Binds stats_map_signal_indicator, whose LinearLayout root is exposed twice, as rootView and as
 * StatusIndicatorGrid, plus two TextViews for GPS and network status. bind takes the grid straight
 * from the root, then looks up textGpsStatus and textNetworkStatus in that order. The binding is
 * built only if both are found; otherwise a NullPointerException names the absent id.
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

public final class StatsMapSignalIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout StatusIndicatorGrid;

  @NonNull
  public final TextView textGpsStatus;

  @NonNull
  public final TextView textNetworkStatus;

  private StatsMapSignalIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout StatusIndicatorGrid, @NonNull TextView textGpsStatus,
      @NonNull TextView textNetworkStatus) {
    this.rootView = rootView;
    this.StatusIndicatorGrid = StatusIndicatorGrid;
    this.textGpsStatus = textGpsStatus;
    this.textNetworkStatus = textNetworkStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsMapSignalIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsMapSignalIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; attaching is left to the addView call, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.stats_map_signal_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsMapSignalIndicatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The grid is the root view itself, so it is cast rather than searched for, since
      // findChildViewById looks only among descendants. This cast runs first, so a root that is
      // not a LinearLayout throws ClassCastException before any lookup.
      LinearLayout StatusIndicatorGrid = (LinearLayout) rootView;

      id = R.id.textGpsStatus;
      TextView textGpsStatus = ViewBindings.findChildViewById(rootView, id);
      if (textGpsStatus == null) {
        break missingId;
      }

      id = R.id.textNetworkStatus;
      TextView textNetworkStatus = ViewBindings.findChildViewById(rootView, id);
      if (textNetworkStatus == null) {
        break missingId;
      }

      return new StatsMapSignalIndicatorBinding((LinearLayout) rootView, StatusIndicatorGrid,
          textGpsStatus, textNetworkStatus);
    }
    // The grid involves no lookup, so when this line runs id is always one of the two status text
    // ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
