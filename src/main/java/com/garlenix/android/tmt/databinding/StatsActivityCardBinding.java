/*
 * Binds a statistics card whose CardView root holds a layout, an image, a label and an activity
 * value text. bind looks up the four required children in a fixed order and builds the binding
 * only when all are present. The first one absent stops the lookup and raises a
 * NullPointerException naming its id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class StatsActivityCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout statsCardLayout;

  @NonNull
  public final ImageView statsImage;

  @NonNull
  public final TextView statsLabel;

  @NonNull
  public final TextView statsValueActivity;

  private StatsActivityCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout statsCardLayout, @NonNull ImageView statsImage,
      @NonNull TextView statsLabel, @NonNull TextView statsValueActivity) {
    this.rootView = rootView;
    this.statsCardLayout = statsCardLayout;
    this.statsImage = statsImage;
    this.statsLabel = statsLabel;
    this.statsValueActivity = statsValueActivity;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsActivityCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsActivityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added to it below when asked, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.stats_activity_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsActivityCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    // Lookup order decides which id is reported: a card lacking both stats_image and stats_label
    // names stats_image, since the break happens there first.
    missingId: {
      id = R.id.stats_card_layout;
      LinearLayout statsCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (statsCardLayout == null) {
        break missingId;
      }

      id = R.id.stats_image;
      ImageView statsImage = ViewBindings.findChildViewById(rootView, id);
      if (statsImage == null) {
        break missingId;
      }

      id = R.id.stats_label;
      TextView statsLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsLabel == null) {
        break missingId;
      }

      id = R.id.stats_value_activity;
      TextView statsValueActivity = ViewBindings.findChildViewById(rootView, id);
      if (statsValueActivity == null) {
        break missingId;
      }

      return new StatsActivityCardBinding((CardView) rootView, statsCardLayout, statsImage,
          statsLabel, statsValueActivity);
    }
    // id still holds the id of the lookup that broke out, and getResourceName expands it to a full
    // name of the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
