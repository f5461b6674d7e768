/*
 * Binds the activity_rttsharing layout: an app bar, a floating action button, a collapsing toolbar
 * layout and a toolbar, under a CoordinatorLayout root. rttLayout is the root itself, so it and
 * getRoot name the same view. bind checks the four child ids in a fixed order and constructs the
 * object only when all are found; otherwise it throws naming the first missing id. The inflate
 * overloads inflate detached, optionally attach, and delegate to bind.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityRttsharingBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarRtt;

  @NonNull
  public final FloatingActionButton fabRttCtrl;

  @NonNull
  public final CoordinatorLayout rttLayout;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayoutRtt;

  @NonNull
  public final Toolbar toolbarRtt;

  private ActivityRttsharingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarRtt, @NonNull FloatingActionButton fabRttCtrl,
      @NonNull CoordinatorLayout rttLayout, @NonNull CollapsingToolbarLayout toolbarLayoutRtt,
      @NonNull Toolbar toolbarRtt) {
    this.rootView = rootView;
    this.appBarRtt = appBarRtt;
    this.fabRttCtrl = fabRttCtrl;
    this.rttLayout = rttLayout;
    this.toolbarLayoutRtt = toolbarLayoutRtt;
    this.toolbarRtt = toolbarRtt;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRttsharingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the result is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRttsharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so bind sees the layout root; attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_rttsharing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRttsharingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, so if app_bar_rtt and toolbar_rtt are both absent, only
      // app_bar_rtt is reported.
      id = R.id.app_bar_rtt;
      AppBarLayout appBarRtt = ViewBindings.findChildViewById(rootView, id);
      if (appBarRtt == null) {
        break missingId;
      }

      id = R.id.fab_rtt_ctrl;
      FloatingActionButton fabRttCtrl = ViewBindings.findChildViewById(rootView, id);
      if (fabRttCtrl == null) {
        break missingId;
      }

      // Taken from the root by cast, not by id lookup. Because the cast sits between lookups, a
      // wrong root type throws ClassCastException only after the app bar and button were found.
      CoordinatorLayout rttLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar_layout_rtt;
      CollapsingToolbarLayout toolbarLayoutRtt = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutRtt == null) {
        break missingId;
      }

      id = R.id.toolbar_rtt;
      Toolbar toolbarRtt = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRtt == null) {
        break missingId;
      }

      return new ActivityRttsharingBinding((CoordinatorLayout) rootView, appBarRtt, fabRttCtrl,
          rttLayout, toolbarLayoutRtt, toolbarRtt);
    }
    // Reached only through a break; id holds the first child that was not found, converted here to
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
