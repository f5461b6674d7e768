/*
 * Binds a card with a label and two key-value containers, left and right, inside a CardView root.
 * bind finds the label, then each container, and binds both containers through
 * StatsMapKeyValueContainerMediumBinding. The two therefore share one binding type but each gets
 * its own binding object. The first view not found stops the lookup and raises a
 * NullPointerException naming its id.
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

public final class StatsDoubleKeyValCardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView cardLabel;

  /**
   * This is built from the view with id leftKeyValContainer; the right one is built the same way
   * from its own view.
   */
  @NonNull
  public final StatsMapKeyValueContainerMediumBinding leftKeyValContainer;

  @NonNull
  public final StatsMapKeyValueContainerMediumBinding rightKeyValContainer;

  private StatsDoubleKeyValCardBinding(@NonNull CardView rootView, @NonNull TextView cardLabel,
      @NonNull StatsMapKeyValueContainerMediumBinding leftKeyValContainer,
      @NonNull StatsMapKeyValueContainerMediumBinding rightKeyValContainer) {
    this.rootView = rootView;
    this.cardLabel = cardLabel;
    this.leftKeyValContainer = leftKeyValContainer;
    this.rightKeyValContainer = rightKeyValContainer;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsDoubleKeyValCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsDoubleKeyValCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; attaching happens below when asked, and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.stats_double_key_val_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsDoubleKeyValCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.card_label;
      TextView cardLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardLabel == null) {
        break missingId;
      }

      id = R.id.leftKeyValContainer;
      View leftKeyValContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftKeyValContainer == null) {
        break missingId;
      }
      // The container is bound at once, so the nested bind runs on the left container before the
      // right one is looked up.
      StatsMapKeyValueContainerMediumBinding binding_leftKeyValContainer = StatsMapKeyValueContainerMediumBinding.bind(leftKeyValContainer);

      id = R.id.rightKeyValContainer;
      View rightKeyValContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightKeyValContainer == null) {
        break missingId;
      }
      StatsMapKeyValueContainerMediumBinding binding_rightKeyValContainer = StatsMapKeyValueContainerMediumBinding.bind(rightKeyValContainer);

      // The root must be a CardView for this cast.
      return new StatsDoubleKeyValCardBinding((CardView) rootView, cardLabel,
          binding_leftKeyValContainer, binding_rightKeyValContainer);
    }
    // getResourceName gives the full name, for example ending in id/rightKeyValContainer when only
    // the right container is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
