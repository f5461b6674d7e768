/*
 * Binds the toolbar layout, whose root is an appcompat Toolbar exposed both as the private root
 * and as toolbarPrefs. inflate routes through bind, which needs no child lookups and only casts
 * the root.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBinding;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbarPrefs;

  private ToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbarPrefs) {
    this.rootView = rootView;
    this.toolbarPrefs = toolbarPrefs;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, the returned view is the Toolbar itself, which bind expects to
    // cast.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // The explicit null check is needed because the cast below would let null through and produce
    // a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Toolbar toolbarPrefs = (Toolbar) rootView;

    return new ToolbarBinding((Toolbar) rootView, toolbarPrefs);
  }
}
