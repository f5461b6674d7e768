/*
 * Binds the status layout shown as a navigation item, keeping its LinearLayout root and the single
 * txtStatus text view in final fields.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class NavItemStatusBinding {
  private final LinearLayout rootView;

  public final TextView txtStatus;

  private NavItemStatusBinding(LinearLayout rootView, TextView txtStatus) {
    this.rootView = rootView;
    this.txtStatus = txtStatus;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NavItemStatusBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NavItemStatusBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied after inflation rather than passed to the inflater, so the
    // returned root is the layout itself; callers passing true must also pass a parent.
    View root = inflater.inflate(R.layout.nav_item_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NavItemStatusBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // If rootView is not a LinearLayout, this cast throws ClassCastException instead of the
      // missing-view error below.
      return new NavItemStatusBinding((LinearLayout) rootView, txtStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
