/*
 * Binds the edit details dialog layout. inflate creates the tree, and bind checks for the one
 * required button, then exposes it together with the root. The root view is also exposed a second
 * time under its own field, so only the button lookup can fail.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogEditdetailsinfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button editdetailsinfoModifyPoiPhotoBtn;

  @NonNull
  public final LinearLayout trackdialogHeaderinfo;

  /**
   * Private; instances come only from bind.
   */
  private DialogEditdetailsinfoBinding(@NonNull LinearLayout rootView,
      @NonNull Button editdetailsinfoModifyPoiPhotoBtn, @NonNull LinearLayout trackdialogHeaderinfo) {
    this.rootView = rootView;
    this.editdetailsinfoModifyPoiPhotoBtn = editdetailsinfoModifyPoiPhotoBtn;
    this.trackdialogHeaderinfo = trackdialogHeaderinfo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditdetailsinfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditdetailsinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets its layout parameters apply without attaching;
    // attaching happens below.
    View root = inflater.inflate(R.layout.dialog_editdetailsinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditdetailsinfoBinding bind(@NonNull View rootView) {
    // findChildViewById searches below rootView, not rootView itself.
    Button editdetailsinfoModifyPoiPhotoBtn = (Button) ViewBindings.findChildViewById(rootView, R.id.editdetailsinfo_modifyPoiPhotoBtn);
    if (editdetailsinfoModifyPoiPhotoBtn == null) {
      // The numeric id is turned into its full resource name, so the message says which view is
      // missing.
      String missingId = rootView.getResources().getResourceName(R.id.editdetailsinfo_modifyPoiPhotoBtn);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Not looked up: the field is the root itself, which already exists, so it needs no null
    // check.
    LinearLayout trackdialogHeaderinfo = (LinearLayout) rootView;

    // Both root arguments are the same object; the cast fails with ClassCastException if the
    // layout root is not a LinearLayout.
    return new DialogEditdetailsinfoBinding((LinearLayout) rootView, editdetailsinfoModifyPoiPhotoBtn,
        trackdialogHeaderinfo);
  }
}
