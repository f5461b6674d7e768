/*
 * Wraps the app_bar_tmtmain layout, whose root is a CoordinatorLayout. bind looks up
 * content_frame, fab, tmtAppBar and toolbar_tmt in that order and stops at the first one that is
 * missing. It passes content_frame to ContentTmtmainBinding.bind because that view is itself a
 * nested layout. ActivityTmtmainBinding.bind reaches this class through its toolbar_tmtmain view,
 * so all four views are required there as well.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class AppBarTmtmainBinding {
  @NonNull
  private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

  /**
   * Holds the result of ContentTmtmainBinding.bind on the content_frame view, not the view itself.
   */
  @NonNull
  public final ContentTmtmainBinding contentFrame;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final AppBarLayout tmtAppBar;

  @NonNull
  public final Toolbar toolbarTmt;

  /**
   * Private, so bind is the only way to build an instance; every argument has passed a null check
   * first.
   */
  private AppBarTmtmainBinding(@NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView,
      @NonNull ContentTmtmainBinding contentFrame, @NonNull FloatingActionButton fab,
      @NonNull AppBarLayout tmtAppBar, @NonNull Toolbar toolbarTmt) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.fab = fab;
    this.tmtAppBar = tmtAppBar;
    this.toolbarTmt = toolbarTmt;
  }

  @NonNull
  public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarTmtmainBinding inflate(@NonNull LayoutInflater inflater) {
    return AppBarTmtmainBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarTmtmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and attaching happens below, so passing attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.app_bar_tmtmain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return AppBarTmtmainBinding.bind(root);
  }

  @NonNull
  public static AppBarTmtmainBinding bind(@NonNull View rootView) {
    // id is set before each lookup; after a break it names the one not found. For example, a
    // missing tmtAppBar leaves id equal to R.id.tmtAppBar, and the message ends in
    // ":id/tmtAppBar".
    int id;
    missingId: {
      id = R.id.content_frame;
      View contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }
      // The nested layout is bound before fab is looked up, so anything ContentTmtmainBinding.bind
      // throws comes ahead of the checks for the remaining three views.
      ContentTmtmainBinding binding_contentFrame = ContentTmtmainBinding.bind(contentFrame);

      id = R.id.fab;
      // A view with the fab id that is not a FloatingActionButton throws ClassCastException here
      // instead of the missing-view exception.
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.tmtAppBar;
      AppBarLayout tmtAppBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (tmtAppBar == null) {
        break missingId;
      }

      id = R.id.toolbar_tmt;
      Toolbar toolbarTmt = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbarTmt == null) {
        break missingId;
      }

      // The root cast comes last, so a root of the wrong type is detected only after all four
      // lookups succeed.
      return new AppBarTmtmainBinding((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView,
          binding_contentFrame, fab, tmtAppBar, toolbarTmt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
