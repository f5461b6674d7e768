/*
 * Binds fragment_tracks, a LinearLayout holding a message TextView, the tracks RecyclerView and a
 * banner layout. bind looks these up by id and throws a NullPointerException naming the first one
 * missing. Otherwise the same root object serves as getRoot() and as tracksListLayout.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentTracksBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView msgTxtView;

  @NonNull
  public final RecyclerView tracksList;

  @NonNull
  public final LinearLayout tracksListLayout;

  @NonNull
  public final LinearLayout tracksViewBannerAdLayout;

  private FragmentTracksBinding(@NonNull LinearLayout rootView, @NonNull TextView msgTxtView,
      @NonNull RecyclerView tracksList, @NonNull LinearLayout tracksListLayout,
      @NonNull LinearLayout tracksViewBannerAdLayout) {
    this.rootView = rootView;
    this.msgTxtView = msgTxtView;
    this.tracksList = tracksList;
    this.tracksListLayout = tracksListLayout;
    this.tracksViewBannerAdLayout = tracksViewBannerAdLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means no parent layout params and no attachment.
   */
  @NonNull
  public static FragmentTracksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached, then adds the root to parent itself when attachToParent is true; that path
   * needs a non-null parent.
   */
  @NonNull
  public static FragmentTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tracks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTracksBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Order is msgTxtView, tracks_list, tracksViewBannerAdLayout; with the first and last both
    // absent, msgTxtView is named.
    missingId: {
      id = R.id.msgTxtView;
      TextView msgTxtView = ViewBindings.findChildViewById(rootView, id);
      if (msgTxtView == null) {
        break missingId;
      }

      id = R.id.tracks_list;
      RecyclerView tracksList = ViewBindings.findChildViewById(rootView, id);
      if (tracksList == null) {
        break missingId;
      }

      // This cast sits between lookups. A root that is not a LinearLayout throws
      // ClassCastException here once msgTxtView and tracks_list are found, before
      // tracksViewBannerAdLayout is checked.
      LinearLayout tracksListLayout = (LinearLayout) rootView;

      id = R.id.tracksViewBannerAdLayout;
      LinearLayout tracksViewBannerAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (tracksViewBannerAdLayout == null) {
        break missingId;
      }

      return new FragmentTracksBinding((LinearLayout) rootView, msgTxtView, tracksList,
          tracksListLayout, tracksViewBannerAdLayout);
    }
    // id holds the lookup that returned null, since every break directly follows its own id
    // assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
