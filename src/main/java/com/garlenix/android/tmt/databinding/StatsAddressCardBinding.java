/*
 * Binds a statistics card showing a label and three address lines under a CardView root. bind
 * finds the three lines and then the label by id, and builds the binding only when all four exist.
 * Otherwise it throws a NullPointerException naming the first id not found.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class StatsAddressCardBinding {
  @NonNull
  private final CardView rootView;

  /**
   * bind checks the three line fields in order 1, 2, 3, so a missing first line is reported before
   * the others.
   */
  @NonNull
  public final TextView statsAddressLine1;

  @NonNull
  public final TextView statsAddressLine2;

  @NonNull
  public final TextView statsAddressLine3;

  @NonNull
  public final TextView statsLabel;

  private StatsAddressCardBinding(@NonNull CardView rootView, @NonNull TextView statsAddressLine1,
      @NonNull TextView statsAddressLine2, @NonNull TextView statsAddressLine3,
      @NonNull TextView statsLabel) {
    this.rootView = rootView;
    this.statsAddressLine1 = statsAddressLine1;
    this.statsAddressLine2 = statsAddressLine2;
    this.statsAddressLine3 = statsAddressLine3;
    this.statsLabel = statsLabel;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsAddressCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsAddressCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching happens below when requested, and then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.stats_address_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsAddressCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.stats_address_line_1;
      TextView statsAddressLine1 = ViewBindings.findChildViewById(rootView, id);
      if (statsAddressLine1 == null) {
        break missingId;
      }

      id = R.id.stats_address_line_2;
      TextView statsAddressLine2 = ViewBindings.findChildViewById(rootView, id);
      if (statsAddressLine2 == null) {
        break missingId;
      }

      id = R.id.stats_address_line_3;
      TextView statsAddressLine3 = ViewBindings.findChildViewById(rootView, id);
      if (statsAddressLine3 == null) {
        break missingId;
      }

      // The label is checked last, so a card missing only its label passes all three line lookups
      // before failing here.
      id = R.id.stats_label;
      TextView statsLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsLabel == null) {
        break missingId;
      }

      // The root must be a CardView for this cast.
      return new StatsAddressCardBinding((CardView) rootView, statsAddressLine1, statsAddressLine2,
          statsAddressLine3, statsLabel);
    }
    // getResourceName expands the failed id to a full name of the form package:id/name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
