/*
 * Binds the preference buttons layout, keeping the feedback and rating buttons plus the root
 * LinearLayout, which is exposed again as prefButtons.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class PrefsButtonsBinding {
  private final LinearLayout rootView;

  public final Button feedbackButton;

  public final LinearLayout prefButtons;

  public final Button ratingButton;

  private PrefsButtonsBinding(LinearLayout rootView, Button feedbackButton,
      LinearLayout prefButtons, Button ratingButton) {
    this.rootView = rootView;
    this.feedbackButton = feedbackButton;
    this.prefButtons = prefButtons;
    this.ratingButton = ratingButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PrefsButtonsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrefsButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is handled by addView after inflation, so parent may be null only when it is
    // false.
    View root = inflater.inflate(R.layout.prefs_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrefsButtonsBinding bind(View rootView) {
    int id;
    // feedbackButton is looked up before ratingButton; if both are missing, only feedbackButton is
    // named, because the block stops at the first failure.
    missingId: {
      id = R.id.feedbackButton;
      Button feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      // prefButtons is the root itself, cast rather than looked up; a non-LinearLayout root throws
      // ClassCastException here, before ratingButton is checked.
      LinearLayout prefButtons = (LinearLayout) rootView;

      id = R.id.ratingButton;
      Button ratingButton = ViewBindings.findChildViewById(rootView, id);
      if (ratingButton == null) {
        break missingId;
      }

      return new PrefsButtonsBinding((LinearLayout) rootView, feedbackButton, prefButtons,
          ratingButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
