/*
 * Collects the purchase screen controls (consume, product details and purchase buttons, a product
 * id label and a toolbar) into one object built by bind. purchaseLayout is not looked up; it is
 * the root itself cast to LinearLayout, so it and getRoot return the same view. bind resolves the
 * children in a fixed order and throws naming the first id that is absent. The inflate overloads
 * inflate detached, optionally attach, and call bind.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityPurchaseBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button consumeButton;

  @NonNull
  public final Button productDetailsButton;

  @NonNull
  public final TextView productIdTextView;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final LinearLayout purchaseLayout;

  @NonNull
  public final ToolbarBinding toolbar;

  private ActivityPurchaseBinding(@NonNull LinearLayout rootView,
      @NonNull Button consumeButton, @NonNull Button productDetailsButton,
      @NonNull TextView productIdTextView, @NonNull Button purchaseButton,
      @NonNull LinearLayout purchaseLayout, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.consumeButton = consumeButton;
    this.productDetailsButton = productDetailsButton;
    this.productIdTextView = productIdTextView;
    this.purchaseButton = purchaseButton;
    this.purchaseLayout = purchaseLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of lookups decides the reported id: if consumeButton and purchaseButton are both
      // absent, the message names consumeButton.
      id = R.id.consumeButton;
      Button consumeButton = ViewBindings.findChildViewById(rootView, id);
      if (consumeButton == null) {
        break missingId;
      }

      id = R.id.productDetailsButton;
      Button productDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsButton == null) {
        break missingId;
      }

      id = R.id.productIdTextView;
      TextView productIdTextView = ViewBindings.findChildViewById(rootView, id);
      if (productIdTextView == null) {
        break missingId;
      }

      id = R.id.purchaseButton;
      Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      // The root always exists, so it needs no id check. A root that is not a LinearLayout throws
      // ClassCastException here, after four lookups have already succeeded.
      LinearLayout purchaseLayout = (LinearLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Wraps the toolbar view in its nested binding only once it is known to be non-null.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new ActivityPurchaseBinding((LinearLayout) rootView, consumeButton,
          productDetailsButton, productIdTextView, purchaseButton, purchaseLayout, binding_toolbar);
    }
    // Reached only through a break; id holds the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
