/*
 * Holds the single checkbox of the delete_content_checkbox layout, which bind finds under the root
 * view; that root must be a FrameLayout.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding class for the {@link R.layout#delete_content_checkbox} layout file. This class
 * provides direct access to all views with IDs within the layout file.
 */
public final class DeleteContentCheckboxBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox deleteContentCheckbox;

  private DeleteContentCheckboxBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox deleteContentCheckbox) {
    this.rootView = rootView;
    this.deleteContentCheckbox = deleteContentCheckbox;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteContentCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteContentCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets parent supply layout parameters, while the code below decides
    // whether to attach.
    View root = inflater.inflate(R.layout.delete_content_checkbox, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteContentCheckboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.deleteContentCheckbox;
      CheckBox deleteContentCheckbox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (deleteContentCheckbox == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after the checkbox is found; a root of another type
      // throws ClassCastException.
      return new DeleteContentCheckboxBinding((FrameLayout) rootView, deleteContentCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
