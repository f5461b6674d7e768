/*
 * Binds the file chooser layout's app bar, file list and toolbar into one object created only by
 * bind, which a caller reaches directly or through either inflate overload. The toolbar is held as
 * its own nested binding rather than as a plain view, so its children are reached through that
 * nested object. bind checks the ids in the order app bar, file list, toolbar, and throws naming
 * the first one that is absent.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityFilechooserBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RecyclerView fileList;

  @NonNull
  public final ToolbarBinding toolbarFilechooser;

  private ActivityFilechooserBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull RecyclerView fileList,
      @NonNull ToolbarBinding toolbarFilechooser) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.fileList = fileList;
    this.toolbarFilechooser = toolbarFilechooser;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilechooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilechooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually only when asked; attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_filechooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilechooserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.file_list;
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.toolbar_filechooser;
      // Fetched as a plain View because it is handed to ToolbarBinding.bind below rather than
      // stored directly. That call runs only after the null check has passed.
      View toolbarFilechooser = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFilechooser == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarFilechooser = ToolbarBinding.bind(toolbarFilechooser);

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityFilechooserBinding((LinearLayout) rootView, appBarLayout, fileList,
          binding_toolbarFilechooser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
