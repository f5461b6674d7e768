/*
 * Binds a geolocation card that shows latitude and longitude, each as a label and value text pair,
 * under a card label inside a CardView root. bind looks up all six required children in a fixed
 * order and builds the binding only when every one is found. The first missing one ends the lookup
 * with a NullPointerException naming its id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class StatsGeolocCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout statsCardLayout;

  @NonNull
  public final TextView statsLabel;

  /**
   * This is the label text for latitude, and the lng fields below mirror the lat pair. bind looks
   * up both labels before both values.
   */
  @NonNull
  public final TextView statsLabelLat;

  @NonNull
  public final TextView statsLabelLng;

  @NonNull
  public final TextView statsValueLat;

  @NonNull
  public final TextView statsValueLng;

  private StatsGeolocCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout statsCardLayout, @NonNull TextView statsLabel,
      @NonNull TextView statsLabelLat, @NonNull TextView statsLabelLng,
      @NonNull TextView statsValueLat, @NonNull TextView statsValueLng) {
    this.rootView = rootView;
    this.statsCardLayout = statsCardLayout;
    this.statsLabel = statsLabel;
    this.statsLabelLat = statsLabelLat;
    this.statsLabelLng = statsLabelLng;
    this.statsValueLat = statsValueLat;
    this.statsValueLng = statsValueLng;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsGeolocCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsGeolocCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; it receives the root below when asked, and must then
    // not be null.
    View root = inflater.inflate(R.layout.stats_geoloc_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsGeolocCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Lookup order is layout, card label, lat label, lng label, lat value, lng value; a card
    // lacking both value texts reports stats_value_lat.
    missingId: {
      id = R.id.stats_card_layout;
      LinearLayout statsCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (statsCardLayout == null) {
        break missingId;
      }

      id = R.id.stats_label;
      TextView statsLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsLabel == null) {
        break missingId;
      }

      id = R.id.stats_label_lat;
      TextView statsLabelLat = ViewBindings.findChildViewById(rootView, id);
      if (statsLabelLat == null) {
        break missingId;
      }

      id = R.id.stats_label_lng;
      TextView statsLabelLng = ViewBindings.findChildViewById(rootView, id);
      if (statsLabelLng == null) {
        break missingId;
      }

      id = R.id.stats_value_lat;
      TextView statsValueLat = ViewBindings.findChildViewById(rootView, id);
      if (statsValueLat == null) {
        break missingId;
      }

      id = R.id.stats_value_lng;
      TextView statsValueLng = ViewBindings.findChildViewById(rootView, id);
      if (statsValueLng == null) {
        break missingId;
      }

      // The root must be a CardView for this cast to succeed.
      return new StatsGeolocCardBinding((CardView) rootView, statsCardLayout, statsLabel,
          statsLabelLat, statsLabelLng, statsValueLat, statsValueLng);
    }
    // id holds the last id tried, which is the failed one; getResourceName gives its full name as
    // package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
