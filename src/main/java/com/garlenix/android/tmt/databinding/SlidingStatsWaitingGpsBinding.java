/*
 * Binds the waiting-for-GPS section: inflate creates the view tree, and bind checks for the one
 * required text view and then wraps the root. A missing text view raises a NullPointerException
 * naming its id.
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

import androidx.viewbinding.ViewBindings;

public final class SlidingStatsWaitingGpsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView statWaitingGPSTxt;

  /**
   * This is the same object as rootView, since bind fills both from the one root view, so the
   * layout's root must be a LinearLayout.
   */
  @NonNull
  public final LinearLayout statsWaitingGPS;

  private SlidingStatsWaitingGpsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView statWaitingGPSTxt, @NonNull LinearLayout statsWaitingGPS) {
    this.rootView = rootView;
    this.statWaitingGPSTxt = statWaitingGPSTxt;
    this.statsWaitingGPS = statsWaitingGPS;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidingStatsWaitingGpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidingStatsWaitingGpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached below when asked, and the
    // parent then must not be null.
    View root = inflater.inflate(R.layout.sliding_stats_waiting_gps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidingStatsWaitingGpsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.stat_waitingGPS_txt;
      TextView statWaitingGPSTxt = ViewBindings.findChildViewById(rootView, id);
      if (statWaitingGPSTxt == null) {
        break missingId;
      }

      LinearLayout statsWaitingGPS = (LinearLayout) rootView;

      return new SlidingStatsWaitingGpsBinding((LinearLayout) rootView, statWaitingGPSTxt,
          statsWaitingGPS);
    }
    // Only the break above leads here, so id is always the text view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
