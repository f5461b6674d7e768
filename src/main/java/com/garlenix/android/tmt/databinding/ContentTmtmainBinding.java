/*
 * Binds the content_tmtmain layout, whose root is itself the FrameLayout exposed as contentFrame,
 * so the binding holds the same view under two names. bind checks for null and casts instead of
 * searching children by id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlenix.android.tmt.R;

public final class ContentTmtmainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  private ContentTmtmainBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTmtmainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTmtmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the frame itself; attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.content_tmtmain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTmtmainBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup: contentFrame is the root view, so contentFrame and getRoot() return the
    // same object, and a root that is not a FrameLayout fails this cast.
    FrameLayout contentFrame = (FrameLayout) rootView;

    return new ContentTmtmainBinding((FrameLayout) rootView, contentFrame);
  }
}
