/*
 * Binds map_zoom_buttons, a LinearLayout root holding two ImageButtons, action_button_zoomin and
 * action_button_zoomout. Both inflate overloads hand the new root to bind. bind finds each button
 * by id and throws a NullPointerException naming the first one absent. The root object fills both
 * getRoot() and mapZoomControlButtons.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class MapZoomButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionButtonZoomin;

  @NonNull
  public final ImageButton actionButtonZoomout;

  @NonNull
  public final LinearLayout mapZoomControlButtons;

  private MapZoomButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionButtonZoomin, @NonNull ImageButton actionButtonZoomout,
      @NonNull LinearLayout mapZoomControlButtons) {
    this.rootView = rootView;
    this.actionButtonZoomin = actionButtonZoomin;
    this.actionButtonZoomout = actionButtonZoomout;
    this.mapZoomControlButtons = mapZoomControlButtons;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the tree with a null parent, leaving it detached and without parent layout params.
   */
  @NonNull
  public static MapZoomButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is attached by hand after inflation, only when attachToParent is true, and then
   * parent must not be null.
   */
  @NonNull
  public static MapZoomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_zoom_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapZoomButtonsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // action_button_zoomin is checked first, so if both buttons are missing the message names
    // action_button_zoomin only.
    missingId: {
      id = R.id.action_button_zoomin;
      ImageButton actionButtonZoomin = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonZoomin == null) {
        break missingId;
      }

      id = R.id.action_button_zoomout;
      ImageButton actionButtonZoomout = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonZoomout == null) {
        break missingId;
      }

      // The root is cast only after both buttons are found. A root of another type therefore
      // throws ClassCastException rather than a missing-view error.
      LinearLayout mapZoomControlButtons = (LinearLayout) rootView;

      return new MapZoomButtonsBinding((LinearLayout) rootView, actionButtonZoomin,
          actionButtonZoomout, mapZoomControlButtons);
    }
    // id still holds the button whose lookup failed, because each break comes right after its own
    // assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
