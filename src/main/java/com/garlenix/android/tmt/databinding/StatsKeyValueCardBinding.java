/*
 * Binds the stats_key_value_card layout to typed fields; its root is a single CardView and no
 * child views are looked up. Callers either inflate the layout through the two inflate overloads,
 * which end in bind, or pass an already inflated root to bind. Either way the private root and
 * statsKeyValCard reference that same CardView.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBinding;

public final class StatsKeyValueCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView statsKeyValCard;

  private StatsKeyValueCardBinding(@NonNull CardView rootView, @NonNull CardView statsKeyValCard) {
    this.rootView = rootView;
    this.statsKeyValCard = statsKeyValCard;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsKeyValueCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsKeyValueCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build the right layout params
    // from parent. Attaching is done separately below, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.stats_key_value_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsKeyValueCardBinding bind(@NonNull View rootView) {
    // The explicit check is needed because the casts below let null through, which would yield a
    // binding holding null views.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    CardView statsKeyValCard = (CardView) rootView;

    return new StatsKeyValueCardBinding((CardView) rootView, statsKeyValCard);
  }
}
