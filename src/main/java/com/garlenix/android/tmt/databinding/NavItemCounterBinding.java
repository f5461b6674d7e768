/*
 * Holds the counter layout used as a navigation item: a LinearLayout root and one text view, found
 * once and kept in final fields.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class NavItemCounterBinding {
  private final LinearLayout rootView;

  public final TextView txtCounter;

  private NavItemCounterBinding(LinearLayout rootView, TextView txtCounter) {
    this.rootView = rootView;
    this.txtCounter = txtCounter;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NavItemCounterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NavItemCounterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches through the inflater; adding to parent is done here so bind sees
    // the layout root, and a null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.nav_item_counter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NavItemCounterBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.txtCounter;
      TextView txtCounter = ViewBindings.findChildViewById(rootView, id);
      if (txtCounter == null) {
        break missingId;
      }

      return new NavItemCounterBinding((LinearLayout) rootView, txtCounter);
    }
    // Reached only when txtCounter is not found, so the exception message carries that resource's
    // full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
