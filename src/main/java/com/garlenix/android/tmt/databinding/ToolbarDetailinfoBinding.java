/*
 * Binds toolbar_detailinfo, a Toolbar root with a LinearLayout of extended info and TextViews for
 * creation date, track description and track title. extendedToolbar is the root itself, so bind
 * casts it instead of searching for it. The other four views are looked up among descendants in
 * the order creationDate, toolbarExtendedInfo, trackDescription, trackTitle. The first absent one
 * stops bind with a NullPointerException carrying its resource name, and only a complete set
 * reaches the private constructor.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarDetailinfoBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final TextView creationDate;

  @NonNull
  public final Toolbar extendedToolbar;

  @NonNull
  public final LinearLayout toolbarExtendedInfo;

  @NonNull
  public final TextView trackDescription;

  @NonNull
  public final TextView trackTitle;

  private ToolbarDetailinfoBinding(@NonNull Toolbar rootView, @NonNull TextView creationDate,
      @NonNull Toolbar extendedToolbar, @NonNull LinearLayout toolbarExtendedInfo,
      @NonNull TextView trackDescription, @NonNull TextView trackTitle) {
    this.rootView = rootView;
    this.creationDate = creationDate;
    this.extendedToolbar = extendedToolbar;
    this.toolbarExtendedInfo = toolbarExtendedInfo;
    this.trackDescription = trackDescription;
    this.trackTitle = trackTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarDetailinfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarDetailinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, shapes layout params only; attachment happens in the conditional
    // addView below.
    View root = inflater.inflate(R.layout.toolbar_detailinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarDetailinfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.creationDate;
      TextView creationDate = ViewBindings.findChildViewById(rootView, id);
      if (creationDate == null) {
        break missingId;
      }

      // This cast sits between lookups: if creationDate is found but the root is not a Toolbar,
      // ClassCastException is thrown before toolbarExtendedInfo is searched.
      Toolbar extendedToolbar = (Toolbar) rootView;

      id = R.id.toolbarExtendedInfo;
      LinearLayout toolbarExtendedInfo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExtendedInfo == null) {
        break missingId;
      }

      id = R.id.trackDescription;
      TextView trackDescription = ViewBindings.findChildViewById(rootView, id);
      if (trackDescription == null) {
        break missingId;
      }

      id = R.id.trackTitle;
      TextView trackTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackTitle == null) {
        break missingId;
      }

      return new ToolbarDetailinfoBinding((Toolbar) rootView, creationDate, extendedToolbar,
          toolbarExtendedInfo, trackDescription, trackTitle);
    }
    // id names the last lookup attempted; for example, if trackDescription is missing, trackTitle
    // is never searched and the message names trackDescription.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
