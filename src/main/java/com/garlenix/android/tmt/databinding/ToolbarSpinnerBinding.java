/*
 * Binds toolbar_spinner, a LinearLayout root that is also exposed as toolbarSpinnerContainer and
 * that holds a Spinner found by id. inflate hands the root to bind, which requires the Spinner and
 * otherwise throws a NullPointerException naming toolbar_spinner.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner toolbarSpinner;

  @NonNull
  public final LinearLayout toolbarSpinnerContainer;

  private ToolbarSpinnerBinding(@NonNull LinearLayout rootView, @NonNull Spinner toolbarSpinner,
      @NonNull LinearLayout toolbarSpinnerContainer) {
    this.rootView = rootView;
    this.toolbarSpinner = toolbarSpinner;
    this.toolbarSpinnerContainer = toolbarSpinnerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root LinearLayout is returned for bind, while the parent
    // supplies layout params.
    View root = inflater.inflate(R.layout.toolbar_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSpinnerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar_spinner;
      Spinner toolbarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSpinner == null) {
        break missingId;
      }

      // The container is the root itself rather than a descendant, so it is obtained by casting
      // after the Spinner is found.
      LinearLayout toolbarSpinnerContainer = (LinearLayout) rootView;

      return new ToolbarSpinnerBinding((LinearLayout) rootView, toolbarSpinner,
          toolbarSpinnerContainer);
    }
    // Only one lookup can fail, so id here is always R.id.toolbar_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
