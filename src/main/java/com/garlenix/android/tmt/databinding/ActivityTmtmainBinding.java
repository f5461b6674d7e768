/*
 * Wraps the activity_tmtmain layout, whose root is a DrawerLayout, and keeps typed references to
 * its parts so callers need no repeated view lookups. Either inflate overload builds the view tree
 * and passes it to bind. bind finds nav_view and toolbar_tmtmain and wraps each in its own binding
 * through that class's bind method. A view missing anywhere in those nested layouts, such as fab
 * inside the app bar, therefore makes this call fail too.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityTmtmainBinding {
  /**
   * The same object as drawerLayout, because bind passes rootView for both; getRoot returns it for
   * setContentView-style use.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavViewBinding navView;

  @NonNull
  public final AppBarTmtmainBinding toolbarTmtmain;

  private ActivityTmtmainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull NavViewBinding navView, @NonNull AppBarTmtmainBinding toolbarTmtmain) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.toolbarTmtmain = toolbarTmtmain;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTmtmainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return ActivityTmtmainBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTmtmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but it still gets the parent so that parent can
    // supply layout params. Attaching is then done by hand, so attachToParent true needs a
    // non-null parent or addView fails.
    View root = inflater.inflate(R.layout.activity_tmtmain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return ActivityTmtmainBinding.bind(root);
  }

  @NonNull
  public static ActivityTmtmainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a DrawerLayout throws
      // ClassCastException instead of the missing-view exception below.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_view;
      // findChildViewById searches the root's descendants but not the root itself.
      View navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }
      NavViewBinding binding_navView = NavViewBinding.bind(navView);

      id = R.id.toolbar_tmtmain;
      View toolbarTmtmain = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTmtmain == null) {
        break missingId;
      }
      AppBarTmtmainBinding binding_toolbarTmtmain = AppBarTmtmainBinding.bind(toolbarTmtmain);

      return new ActivityTmtmainBinding((DrawerLayout) rootView, drawerLayout, binding_navView,
          binding_toolbarTmtmain);
    }
    // id still holds the lookup that came back null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
