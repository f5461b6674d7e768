/*
 * Wraps the activity_rtt_tracks layout, a CoordinatorLayout root with one required toolbar.
 * Instances come only from bind, which both inflate overloads call after inflating the layout
 * detached. bind throws a NullPointerException naming the toolbar id when that view is absent.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityRttTracksBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbarRttTracks;

  private ActivityRttTracksBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Toolbar toolbarRttTracks) {
    this.rootView = rootView;
    this.toolbarRttTracks = toolbarRttTracks;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRttTracksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRttTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, and a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_rtt_tracks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRttTracksBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, the error path can only ever report toolbar_rtt_tracks.
      id = R.id.toolbar_rtt_tracks;
      Toolbar toolbarRttTracks = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRttTracks == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here.
      return new ActivityRttTracksBinding((CoordinatorLayout) rootView, toolbarRttTracks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
