/*
 * Binds stats_poiphoto_card, a CardView root containing a LinearLayout container, a label TextView
 * and an ImageView. Callers obtain an instance from inflate or from bind on an existing root. bind
 * resolves layoutContainer, stats_label and stats_poi_image in that order and constructs the
 * binding only once all three are present.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsPoiphotoCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final TextView statsLabel;

  @NonNull
  public final ImageView statsPoiImage;

  private StatsPoiphotoCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout layoutContainer, @NonNull TextView statsLabel,
      @NonNull ImageView statsPoiImage) {
    this.rootView = rootView;
    this.layoutContainer = layoutContainer;
    this.statsLabel = statsLabel;
    this.statsPoiImage = statsPoiImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsPoiphotoCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsPoiphotoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only. The conditional addView below does the attaching, so
    // it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.stats_poiphoto_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsPoiphotoCardBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out with id already pointing at the view that was not found; for
    // example, id is R.id.stats_poi_image if the image is missing.
    missingId: {
      id = R.id.layoutContainer;
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.stats_label;
      TextView statsLabel = ViewBindings.findChildViewById(rootView, id);
      if (statsLabel == null) {
        break missingId;
      }

      id = R.id.stats_poi_image;
      ImageView statsPoiImage = ViewBindings.findChildViewById(rootView, id);
      if (statsPoiImage == null) {
        break missingId;
      }

      // The root is cast to CardView here, after the lookups, so a root of another type throws
      // ClassCastException only once all children have been found.
      return new StatsPoiphotoCardBinding((CardView) rootView, layoutContainer, statsLabel,
          statsPoiImage);
    }
    // Turns the failing id into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
