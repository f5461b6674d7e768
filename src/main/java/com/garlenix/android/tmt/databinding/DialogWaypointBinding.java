/*
 * Binds the dialog_waypoint layout: a LinearLayout root that also serves as the header view,
 * holding a RadioGroup with two RadioButtons. Its inflate overloads produce the view and pass it
 * to bind, which finds the three children by id. The header field simply reuses the root. If a
 * child is missing, bind throws a NullPointerException naming it; if the root is not a
 * LinearLayout, it throws a ClassCastException.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class DialogWaypointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioBtnCameracapture;

  @NonNull
  public final RadioButton radioBtnNocontent;

  @NonNull
  public final RadioGroup radiogrpWaypointContent;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this field and rootView are
   * the same object.
   */
  @NonNull
  public final LinearLayout waypointdialogHeaderinfo;

  private DialogWaypointBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton radioBtnCameracapture, @NonNull RadioButton radioBtnNocontent,
      @NonNull RadioGroup radiogrpWaypointContent, @NonNull LinearLayout waypointdialogHeaderinfo) {
    this.rootView = rootView;
    this.radioBtnCameracapture = radioBtnCameracapture;
    this.radioBtnNocontent = radioBtnNocontent;
    this.radiogrpWaypointContent = radiogrpWaypointContent;
    this.waypointdialogHeaderinfo = waypointdialogHeaderinfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWaypointBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so the caller attaches the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWaypointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the dialog root rather than parent. Attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.dialog_waypoint, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWaypointBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The two buttons are checked before their group, so if the whole group is absent, the error
    // names radioBtn_cameracapture rather than the group.
    missingId: {
      id = R.id.radioBtn_cameracapture;
      RadioButton radioBtnCameracapture = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnCameracapture == null) {
        break missingId;
      }

      id = R.id.radioBtn_nocontent;
      RadioButton radioBtnNocontent = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnNocontent == null) {
        break missingId;
      }

      id = R.id.radiogrp_waypoint_content;
      RadioGroup radiogrpWaypointContent = ViewBindings.findChildViewById(rootView, id);
      if (radiogrpWaypointContent == null) {
        break missingId;
      }

      // This cast runs only after all three lookups succeed, so a wrong root type is noticed only
      // once the children are known to exist.
      LinearLayout waypointdialogHeaderinfo = (LinearLayout) rootView;

      return new DialogWaypointBinding((LinearLayout) rootView, radioBtnCameracapture,
          radioBtnNocontent, radiogrpWaypointContent, waypointdialogHeaderinfo);
    }
    // Reached only through a break, when id names the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
