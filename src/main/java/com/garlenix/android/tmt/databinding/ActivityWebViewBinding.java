/*
 * Wraps the activity_web_view layout, a CoordinatorLayout root with one required appcompat
 * Toolbar, toolbar_web_view. inflate builds the tree and hands it to bind. bind looks the toolbar
 * up and returns the binding, or throws a NullPointerException naming the id when the toolbar is
 * absent.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityWebViewBinding {
  @NonNull
  private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbarWebView;

  private ActivityWebViewBinding(
      @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView,
      @NonNull androidx.appcompat.widget.Toolbar toolbarWebView) {
    this.rootView = rootView;
    this.toolbarWebView = toolbarWebView;
  }

  @NonNull
  public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the caller decides where the returned root goes.
    return ActivityWebViewBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params. Adding the view is done by the check below,
    // which requires a parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ActivityWebViewBinding.bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar_web_view;
      // A view with this id that is not an appcompat Toolbar makes the cast throw
      // ClassCastException before the null check.
      androidx.appcompat.widget.Toolbar toolbarWebView =
          (androidx.appcompat.widget.Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbarWebView == null) {
        break missingId;
      }

      // The root is cast only after the toolbar is found, so a non-CoordinatorLayout root fails
      // here, not earlier.
      return new ActivityWebViewBinding((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView, toolbarWebView);
    }
    // The toolbar is the only lookup, so a failure always reports R.id.toolbar_web_view, in
    // getResourceName's "package:type/entry" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
