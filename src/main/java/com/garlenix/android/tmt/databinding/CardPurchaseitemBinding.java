/*
 * Wraps the card_purchaseitem layout: a CardView holding a buy button, title, description and
 * price text views, and the LinearLayout purchaseitem_card_layout. An inflate overload creates the
 * card, optionally under a parent, and bind fetches all five children in field order, casting each
 * to its widget type. The first child that is not found ends the lookups with a
 * NullPointerException that names it.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class CardPurchaseitemBinding {
  @NonNull
  private final androidx.cardview.widget.CardView rootView;

  @NonNull
  public final Button itemBuy;

  @NonNull
  public final TextView itemDescription;

  @NonNull
  public final TextView itemPrice;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LinearLayout purchaseitemCardLayout;

  /**
   * Reachable only from bind, which null-checks every view before calling it, so each public field
   * is set.
   */
  private CardPurchaseitemBinding(@NonNull androidx.cardview.widget.CardView rootView,
      @NonNull Button itemBuy, @NonNull TextView itemDescription, @NonNull TextView itemPrice,
      @NonNull TextView itemTitle, @NonNull LinearLayout purchaseitemCardLayout) {
    this.rootView = rootView;
    this.itemBuy = itemBuy;
    this.itemDescription = itemDescription;
    this.itemPrice = itemPrice;
    this.itemTitle = itemTitle;
    this.purchaseitemCardLayout = purchaseitemCardLayout;
  }

  @NonNull
  public androidx.cardview.widget.CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPurchaseitemBinding inflate(@NonNull LayoutInflater inflater) {
    // The card comes back detached and without container layout params; a list adapter would
    // normally use the three-argument overload with its parent instead.
    return CardPurchaseitemBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static CardPurchaseitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent while not attaching lets the card pick up layout params suited to that
    // parent. The addView below needs the parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.card_purchaseitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return CardPurchaseitemBinding.bind(root);
  }

  @NonNull
  public static CardPurchaseitemBinding bind(@NonNull View rootView) {
    // The labeled block lets every failed lookup jump to one shared error path, while a complete
    // set of views returns from inside the block.
    int id;
    missingId: {
      id = R.id.itemBuy;
      // If the view with this id exists but is not a Button, the cast throws ClassCastException
      // rather than reaching the null check.
      Button itemBuy = (Button) ViewBindings.findChildViewById(rootView, id);
      if (itemBuy == null) {
        break missingId;
      }

      id = R.id.itemDescription;
      TextView itemDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.itemPrice;
      TextView itemPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.purchaseitem_card_layout;
      LinearLayout purchaseitemCardLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (purchaseitemCardLayout == null) {
        break missingId;
      }

      // The root cast is done only after all five lookups pass, so a root that is not a CardView
      // fails here.
      return new CardPurchaseitemBinding((androidx.cardview.widget.CardView) rootView, itemBuy,
          itemDescription, itemPrice, itemTitle, purchaseitemCardLayout);
    }
    // For example, a layout without itemPrice passes the itemBuy and itemDescription checks,
    // breaks with id equal to R.id.itemPrice, and reports ".../id/itemPrice"; itemTitle and
    // purchaseitem_card_layout are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
