/*
 * Binds the activity_shopping_cart layout: an app bar, a floating action button, a toolbar and a
 * collapsing toolbar layout, all under a CoordinatorLayout root. shoppingActivityLayout is that
 * root itself, so it and getRoot return the same view. bind checks the four child ids in a fixed
 * order and builds the object only when every one is found. Otherwise it throws a
 * NullPointerException naming the first missing id. The inflate overloads inflate detached,
 * optionally attach, then call bind.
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

public final class ActivityShoppingCartBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarCart;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final CoordinatorLayout shoppingActivityLayout;

  @NonNull
  public final Toolbar toolbarCart;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayoutCart;

  private ActivityShoppingCartBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarCart, @NonNull FloatingActionButton fab,
      @NonNull CoordinatorLayout shoppingActivityLayout, @NonNull Toolbar toolbarCart,
      @NonNull CollapsingToolbarLayout toolbarLayoutCart) {
    this.rootView = rootView;
    this.appBarCart = appBarCart;
    this.fab = fab;
    this.shoppingActivityLayout = shoppingActivityLayout;
    this.toolbarCart = toolbarCart;
    this.toolbarLayoutCart = toolbarLayoutCart;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShoppingCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the root handed to bind is the layout's own;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_shopping_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShoppingCartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so if both app_bar_cart and fab are absent, only app_bar_cart is reported.
      id = R.id.app_bar_cart;
      AppBarLayout appBarCart = ViewBindings.findChildViewById(rootView, id);
      if (appBarCart == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // The root is reused by cast rather than found by id. A root that is not a CoordinatorLayout
      // throws ClassCastException here, after the first two lookups succeeded.
      CoordinatorLayout shoppingActivityLayout = (CoordinatorLayout) rootView;

      id = R.id.toolbar_cart;
      Toolbar toolbarCart = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCart == null) {
        break missingId;
      }

      id = R.id.toolbar_layout_cart;
      CollapsingToolbarLayout toolbarLayoutCart = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutCart == null) {
        break missingId;
      }

      // The same root object is passed twice, as rootView and as shoppingActivityLayout.
      return new ActivityShoppingCartBinding((CoordinatorLayout) rootView, appBarCart, fab,
          shoppingActivityLayout, toolbarCart, toolbarLayoutCart);
    }
    // Reached only through a break; id holds the first missing child, converted to its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
