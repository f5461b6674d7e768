/*
 * Binds the content_rtt_tracks layout with no named children and keeps its root as a plain View,
 * so bind accepts any view type without a cast. inflate produces the root and delegates to bind.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlenix.android.tmt.R;

public final class ContentRttTracksBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ContentRttTracksBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentRttTracksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRttTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching waits for the check below and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.content_rtt_tracks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRttTracksBinding bind(@NonNull View rootView) {
    // Gives a null root a NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentRttTracksBinding(rootView);
  }
}
