/*
 * Binds the navigation header layout, a LinearLayout root holding two image views, two text views
 * and a button, into final fields so callers reach them without repeated lookups. Callers either
 * inflate the layout, which then calls bind, or call bind on a view they already have. bind checks
 * each child in a fixed order and stops at the first one that is absent.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class NavHeaderBinding {
  private final LinearLayout rootView;

  public final ImageView ukraineFlag;

  public final TextView userEmail;

  public final TextView userName;

  public final ImageView userProfileImg;

  public final Button userSignInOut;

  private NavHeaderBinding(LinearLayout rootView, ImageView ukraineFlag, TextView userEmail,
      TextView userName, ImageView userProfileImg, Button userSignInOut) {
    this.rootView = rootView;
    this.ukraineFlag = ukraineFlag;
    this.userEmail = userEmail;
    this.userName = userName;
    this.userProfileImg = userProfileImg;
    this.userSignInOut = userSignInOut;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NavHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NavHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; attaching is done by addView afterwards, so bind always gets
    // the layout root, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NavHeaderBinding bind(View rootView) {
    int id;
    // Each failed lookup leaves this block with id still set to the missing view; for example, if
    // user_name is absent, the first two lookups succeed and the exception names R.id.user_name.
    missingId: {
      id = R.id.ukraine_flag;
      ImageView ukraineFlag = ViewBindings.findChildViewById(rootView, id);
      if (ukraineFlag == null) {
        break missingId;
      }

      id = R.id.user_email;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_profile_img;
      ImageView userProfileImg = ViewBindings.findChildViewById(rootView, id);
      if (userProfileImg == null) {
        break missingId;
      }

      id = R.id.user_sign_in_out;
      Button userSignInOut = ViewBindings.findChildViewById(rootView, id);
      if (userSignInOut == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here rather than the
      // missing-view error below.
      return new NavHeaderBinding((LinearLayout) rootView, ukraineFlag, userEmail, userName,
          userProfileImg, userSignInOut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
