/*
 * Binds the fragment_main_layout screen, whose root is a DrawerLayout. It holds a content
 * FrameLayout, an overlay FrameLayout for another fragment, a RecyclerView used as the left
 * drawer, an expand LinearLayout and a slide ImageButton. The inflate overloads create the layout
 * and route it through bind, which can also bind a view that already exists. bind resolves the
 * five children by id and reuses the root as the drawerLayout field. It throws a
 * NullPointerException naming the first child it cannot find.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class FragmentMainLayoutBinding implements ViewBinding {
  /**
   * The DrawerLayout that bind received, returned by getRoot.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout content;

  /**
   * Not looked up by id: bind stores the root here, so this field and rootView are the same
   * object.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout expandBtn;

  @NonNull
  public final RecyclerView leftDrawer;

  @NonNull
  public final FrameLayout overlayFragmentContainer;

  @NonNull
  public final ImageButton slideFragmentButton;

  private FragmentMainLayoutBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout content,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout expandBtn,
      @NonNull RecyclerView leftDrawer, @NonNull FrameLayout overlayFragmentContainer,
      @NonNull ImageButton slideFragmentButton) {
    this.rootView = rootView;
    this.content = content;
    this.drawerLayout = drawerLayout;
    this.expandBtn = expandBtn;
    this.leftDrawer = leftDrawer;
    this.overlayFragmentContainer = overlayFragmentContainer;
    this.slideFragmentButton = slideFragmentButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's layout_ attributes are not
    // resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the DrawerLayout rather than parent, which supplies only
    // layout params.
    View root = inflater.inflate(R.layout.fragment_main_layout, parent, false);
    // Calling with true and a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in this order: content, expandBtn, left_drawer, overlay_fragment_container, then
    // slideFragmentButton. A break carries the failing id to the error below.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // Cast only after content is found, so a missing content view is reported before a wrong
      // root type is detected.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.expandBtn;
      LinearLayout expandBtn = ViewBindings.findChildViewById(rootView, id);
      if (expandBtn == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      RecyclerView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.overlay_fragment_container;
      FrameLayout overlayFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayFragmentContainer == null) {
        break missingId;
      }

      id = R.id.slideFragmentButton;
      ImageButton slideFragmentButton = ViewBindings.findChildViewById(rootView, id);
      if (slideFragmentButton == null) {
        break missingId;
      }

      // All five children were found, and the root cast already succeeded above, so this return
      // cannot fail.
      return new FragmentMainLayoutBinding((DrawerLayout) rootView, content, drawerLayout, expandBtn,
          leftDrawer, overlayFragmentContainer, slideFragmentButton);
    }
    // The message names the missing view's resource, for example one ending in id/left_drawer when
    // the drawer list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
