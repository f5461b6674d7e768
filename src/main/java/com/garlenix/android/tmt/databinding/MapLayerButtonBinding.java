/*
 * Binds map_layer_button, a LinearLayout root holding one ImageButton,
 * action_button_select_layers. bind finds that button by id or throws a NullPointerException
 * naming it. The root is kept twice, as getRoot() and as mapLayerControlButton.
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

public final class MapLayerButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionButtonSelectLayers;

  @NonNull
  public final LinearLayout mapLayerControlButton;

  private MapLayerButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionButtonSelectLayers,
      @NonNull LinearLayout mapLayerControlButton) {
    this.rootView = rootView;
    this.actionButtonSelectLayers = actionButtonSelectLayers;
    this.mapLayerControlButton = mapLayerControlButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is built detached and without parent layout params.
   */
  @NonNull
  public static MapLayerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done by addView after inflation and only when attachToParent is true; a null
   * parent at that point throws.
   */
  @NonNull
  public static MapLayerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_layer_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLayerButtonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // With a single lookup, the only id this error can ever name is action_button_select_layers.
    missingId: {
      id = R.id.action_button_select_layers;
      ImageButton actionButtonSelectLayers = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonSelectLayers == null) {
        break missingId;
      }

      // Cast after the lookup, so a root that is not a LinearLayout is reported as
      // ClassCastException, not as a missing view.
      LinearLayout mapLayerControlButton = (LinearLayout) rootView;

      return new MapLayerButtonBinding((LinearLayout) rootView, actionButtonSelectLayers,
          mapLayerControlButton);
    }
    // Reached only when the button lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
