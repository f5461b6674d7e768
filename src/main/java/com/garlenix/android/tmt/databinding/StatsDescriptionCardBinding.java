/*
 * Binds a description card: a CardView root containing a layout, a label and a description value
 * text. bind looks them up by id in that order and builds the binding only when all three are
 * present. Otherwise it throws a NullPointerException naming the first id not found.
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

public final class StatsDescriptionCardBinding {
  /**
   * This is set from the view passed to bind by a cast, so that view must be a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout statsCardLayout;

  @NonNull
  public final TextView statsLabel;

  @NonNull
  public final TextView statsValueDescription;

  private StatsDescriptionCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout statsCardLayout, @NonNull TextView statsLabel,
      @NonNull TextView statsValueDescription) {
    this.rootView = rootView;
    this.statsCardLayout = statsCardLayout;
    this.statsLabel = statsLabel;
    this.statsValueDescription = statsValueDescription;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsDescriptionCardBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent and no attaching; the caller adds getRoot() to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsDescriptionCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is attached below when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.stats_description_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsDescriptionCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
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

      // This is looked up last: a card missing only this text passes the first two checks and
      // fails here.
      id = R.id.stats_value_description;
      TextView statsValueDescription = ViewBindings.findChildViewById(rootView, id);
      if (statsValueDescription == null) {
        break missingId;
      }

      return new StatsDescriptionCardBinding((CardView) rootView, statsCardLayout, statsLabel,
          statsValueDescription);
    }
    // id holds the failed lookup's id; its full name has the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
