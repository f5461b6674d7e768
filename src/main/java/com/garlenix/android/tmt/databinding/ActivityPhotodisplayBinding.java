/*
 * Binds the activity_photodisplay layout: a coordinator layout, a floating action button, a home
 * LinearLayout and a toolbar held as a nested ToolbarBinding. bind checks the four ids in their
 * declared order. Once all are present, it builds the nested toolbar binding before constructing
 * this object. Any absence throws a NullPointerException naming the first missing id. The inflate
 * overloads only inflate detached, optionally attach to the parent, and delegate to bind.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityPhotodisplayBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FloatingActionButton fabFragment;

  @NonNull
  public final LinearLayout homeLayout;

  @NonNull
  public final ToolbarBinding toolbarPhotodisplay;

  private ActivityPhotodisplayBinding(@NonNull LinearLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton fabFragment,
      @NonNull LinearLayout homeLayout, @NonNull ToolbarBinding toolbarPhotodisplay) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.fabFragment = fabFragment;
    this.homeLayout = homeLayout;
    this.toolbarPhotodisplay = toolbarPhotodisplay;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotodisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotodisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then adding by hand means bind always gets the layout's own root,
    // never the parent.
    View root = inflater.inflate(R.layout.activity_photodisplay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotodisplayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.fabFragment;
      FloatingActionButton fabFragment = ViewBindings.findChildViewById(rootView, id);
      if (fabFragment == null) {
        break missingId;
      }

      // homeLayout is a child found by id, separate from the root LinearLayout that getRoot
      // returns.
      id = R.id.home_layout;
      LinearLayout homeLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_photodisplay;
      View toolbarPhotodisplay = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPhotodisplay == null) {
        break missingId;
      }
      // Runs only after the null check, so it always gets a non-null view; any exception it throws
      // propagates out of this bind unchanged.
      ToolbarBinding binding_toolbarPhotodisplay = ToolbarBinding.bind(toolbarPhotodisplay);

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException after all
      // lookups succeeded.
      return new ActivityPhotodisplayBinding((LinearLayout) rootView, coordinatorLayout, fabFragment, homeLayout,
          binding_toolbarPhotodisplay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
