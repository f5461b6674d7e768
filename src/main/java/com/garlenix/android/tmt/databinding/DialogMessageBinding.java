/*
 * Binds the message dialog layout: inflate builds the tree from the layout, and bind fetches its
 * single required text view and wraps it with the root in an immutable instance.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogMessageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogMessage;

  /**
   * Private, so only bind constructs it.
   */
  private DialogMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogMessage) {
    this.rootView = rootView;
    this.dialogMessage = dialogMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; attaching is a separate step.
    View root = inflater.inflate(R.layout.dialog_message, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageBinding bind(@NonNull View rootView) {
    TextView dialogMessage = (TextView) ViewBindings.findChildViewById(rootView, R.id.dialogMessage);
    if (dialogMessage == null) {
      // A missing text view is reported by its resource name rather than its numeric id.
      String missingId = rootView.getResources().getResourceName(R.id.dialogMessage);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Fails with ClassCastException if the layout root is not a LinearLayout.
    return new DialogMessageBinding((LinearLayout) rootView, dialogMessage);
  }
}
