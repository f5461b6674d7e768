/*
 * Gathers the activity_maps views (app bar, frame layout, progress bar and toolbar) into one
 * final-field object created only by bind. The root LinearLayout is stored twice: as the private
 * root returned by getRoot and as the public mapsActivityLayout field, which refer to the same
 * view. The inflate overloads produce a detached root, add it to the parent only when asked, and
 * hand it to bind. bind checks the four child ids in order and throws for the first one absent.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMapsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mapsActivityLayout;

  @NonNull
  public final AppBarLayout mapsAppBar;

  @NonNull
  public final FrameLayout mapsFrameLayout;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final Toolbar toolbarMaps;

  private ActivityMapsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mapsActivityLayout, @NonNull AppBarLayout mapsAppBar,
      @NonNull FrameLayout mapsFrameLayout, @NonNull ProgressBar progressbar,
      @NonNull Toolbar toolbarMaps) {
    this.rootView = rootView;
    this.mapsActivityLayout = mapsActivityLayout;
    this.mapsAppBar = mapsAppBar;
    this.mapsFrameLayout = mapsFrameLayout;
    this.progressbar = progressbar;
    this.toolbarMaps = toolbarMaps;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so bind gets the layout root itself; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root by cast rather than searched by id, so it and getRoot return the same
      // view. A root that is not a LinearLayout throws ClassCastException before any child lookup
      // runs.
      LinearLayout mapsActivityLayout = (LinearLayout) rootView;

      id = R.id.mapsAppBar;
      AppBarLayout mapsAppBar = ViewBindings.findChildViewById(rootView, id);
      if (mapsAppBar == null) {
        break missingId;
      }

      id = R.id.maps_frame_layout;
      FrameLayout mapsFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapsFrameLayout == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.toolbar_maps;
      Toolbar toolbarMaps = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMaps == null) {
        break missingId;
      }

      return new ActivityMapsBinding((LinearLayout) rootView, mapsActivityLayout, mapsAppBar,
          mapsFrameLayout, progressbar, toolbarMaps);
    }
    // Reached only through a break, with id set to the first missing child. A layout lacking
    // progressbar reports that id even if toolbar_maps is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
