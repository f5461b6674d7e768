/*
 * Binds a small layout with one checkbox under a LinearLayout root; the root is also exposed as
 * layoutRoot.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class RttDeletedataCheckboxBinding {
  private final LinearLayout rootView;

  public final LinearLayout layoutRoot;

  public final CheckBox rttRemoveData;

  private RttDeletedataCheckboxBinding(LinearLayout rootView, LinearLayout layoutRoot,
      CheckBox rttRemoveData) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.rttRemoveData = rttRemoveData;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static RttDeletedataCheckboxBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RttDeletedataCheckboxBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached and added to parent only on request, which keeps the view
    // passed to bind equal to the inflated root.
    View root = inflater.inflate(R.layout.rtt_deletedata_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RttDeletedataCheckboxBinding bind(View rootView) {
    int id;
    missingId: {
      // layoutRoot is the root view cast, not a lookup, so it needs no null check and is identical
      // to rootView.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      id = R.id.rtt_remove_data;
      CheckBox rttRemoveData = ViewBindings.findChildViewById(rootView, id);
      if (rttRemoveData == null) {
        break missingId;
      }

      return new RttDeletedataCheckboxBinding((LinearLayout) rootView, layoutRoot, rttRemoveData);
    }
    // Only the checkbox lookup breaks to here, so the message always names rtt_remove_data by its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
