/*
 * Binds a CardView panel with a label and two text views for latitude and longitude, looking each
 * one up once and keeping them in final fields.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class SlidingStatsGeolocationBinding {
  private final CardView rootView;

  public final TextView statsGeolocationLabel;

  public final TextView statsValueLat;

  public final TextView statsValueLng;

  private SlidingStatsGeolocationBinding(CardView rootView, TextView statsGeolocationLabel,
      TextView statsValueLat, TextView statsValueLng) {
    this.rootView = rootView;
    this.statsGeolocationLabel = statsGeolocationLabel;
    this.statsValueLat = statsValueLat;
    this.statsValueLng = statsValueLng;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static SlidingStatsGeolocationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SlidingStatsGeolocationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached, then attached by hand if asked, so the CardView root itself reaches bind.
    View root = inflater.inflate(R.layout.sliding_stats_geolocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SlidingStatsGeolocationBinding bind(View rootView) {
    int id;
    // The label is looked up first, then latitude, then longitude; if stats_value_lat is missing,
    // id is R.id.stats_value_lat when the block is left and that name is thrown.
    missingId: {
      id = R.id.stats_geolocation_label;
      TextView statsGeolocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsGeolocationLabel == null) {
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

      // A root that is not a CardView throws ClassCastException here, only after all three text
      // views were found.
      return new SlidingStatsGeolocationBinding((CardView) rootView, statsGeolocationLabel,
          statsValueLat, statsValueLng);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown NullPointerException carries the full resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
