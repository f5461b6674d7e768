/*
 * Binds the content_shopping_cart layout: a NestedScrollView root holding one RecyclerView,
 * shoppingItemsList, which is the only child looked up. inflate creates the tree, and bind finds
 * the list by id and wraps both views in the binding; a missing list raises a NullPointerException
 * naming its id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class ContentShoppingCartBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Only the reference is stored; bind sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView shoppingItemsList;

  private ContentShoppingCartBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView shoppingItemsList) {
    this.rootView = rootView;
    this.shoppingItemsList = shoppingItemsList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentShoppingCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the scroll view itself; attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.content_shopping_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentShoppingCartBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.shoppingItemsList;
      RecyclerView shoppingItemsList = ViewBindings.findChildViewById(rootView, id);
      if (shoppingItemsList == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a missing list is reported before a root of the wrong
      // type fails here with ClassCastException.
      return new ContentShoppingCartBinding((NestedScrollView) rootView, shoppingItemsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
