/*
 * Holds direct references to the views of the fragment_map layout, so callers need no lookups by
 * id. inflate builds the view tree and passes its root to bind. bind finds each required child by
 * id and stops at the first one that is absent, throwing an error that names it. Otherwise it
 * builds an instance whose fields all point into that one tree.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentMapBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as the root: bind fills it by casting rootView, so this field and getRoot() return
   * one FrameLayout.
   */
  @NonNull
  public final FrameLayout homeLayout;

  @NonNull
  public final TextView locationCnt;

  @NonNull
  public final LinearLayout mapInfoText;

  @NonNull
  public final ImageView poiImgView;

  @NonNull
  public final TextView trackQualityTitle;

  private FragmentMapBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout homeLayout,
      @NonNull TextView locationCnt, @NonNull LinearLayout mapInfoText,
      @NonNull ImageView poiImgView, @NonNull TextView trackQualityTitle) {
    this.rootView = rootView;
    this.homeLayout = homeLayout;
    this.locationCnt = locationCnt;
    this.mapInfoText = mapInfoText;
    this.poiImgView = poiImgView;
    this.trackQualityTitle = trackQualityTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is built without parent layout params and stays detached.
   */
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so the parent only supplies layout params, then adds the
   * root by hand when asked. Passing true with a null parent fails at addView.
   */
  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Checks run in field order and the first null ends the block. If locationCnt and poiImgView
    // are both absent, only locationCnt is named.
    missingId: {
      // The root is cast before any lookup, so a root of another type throws ClassCastException
      // rather than the missing-view error.
      FrameLayout homeLayout = (FrameLayout) rootView;

      id = R.id.locationCnt;
      TextView locationCnt = ViewBindings.findChildViewById(rootView, id);
      if (locationCnt == null) {
        break missingId;
      }

      id = R.id.mapInfoText;
      LinearLayout mapInfoText = ViewBindings.findChildViewById(rootView, id);
      if (mapInfoText == null) {
        break missingId;
      }

      id = R.id.poiImgView;
      ImageView poiImgView = ViewBindings.findChildViewById(rootView, id);
      if (poiImgView == null) {
        break missingId;
      }

      id = R.id.trackQualityTitle;
      TextView trackQualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackQualityTitle == null) {
        break missingId;
      }

      return new FragmentMapBinding((FrameLayout) rootView, homeLayout, locationCnt, mapInfoText,
          poiImgView, trackQualityTitle);
    }
    // Reached only through a break, when id holds the view that was not found. It is turned into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
