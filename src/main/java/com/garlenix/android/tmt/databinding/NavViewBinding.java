/*
 * Wraps a layout whose root is itself a NavigationView; no child lookups are needed, so binding is
 * only a null check and a cast.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;
import com.garlenix.android.tmt.R;

public final class NavViewBinding {
  private final NavigationView rootView;

  public final NavigationView navView;

  private NavViewBinding(NavigationView rootView, NavigationView navView) {
    this.rootView = rootView;
    this.navView = navView;
  }

  public NavigationView getRoot() {
    return rootView;
  }

  public static NavViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NavViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NavViewBinding bind(View rootView) {
    // There is no missing-ID path here: a null root fails at this check, and a root that is not a
    // NavigationView fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // navView and rootView end up as the same object.
    NavigationView navView = (NavigationView) rootView;

    return new NavViewBinding((NavigationView) rootView, navView);
  }
}
