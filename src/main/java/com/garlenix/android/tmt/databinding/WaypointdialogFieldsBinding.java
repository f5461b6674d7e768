/*
 * Binds the two text fields of the waypoint dialog layout to typed fields, either by inflating
 * that layout into a parent or by looking the fields up under an existing root view. inflate
 * attaches the layout to the given parent and then binds against that same parent, so the parent
 * becomes the binding's root. bind looks up each id in turn and stops at the first one that is
 * absent, naming it in the exception.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class WaypointdialogFieldsBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText waypointdialogItemDescription;

  @NonNull
  public final EditText waypointdialogItemTitle;

  private WaypointdialogFieldsBinding(@NonNull View rootView,
      @NonNull EditText waypointdialogItemDescription, @NonNull EditText waypointdialogItemTitle) {
    this.rootView = rootView;
    this.waypointdialogItemDescription = waypointdialogItemDescription;
    this.waypointdialogItemTitle = waypointdialogItemTitle;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WaypointdialogFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at runtime, so a null parent fails here with a clear
    // message instead of inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, inflate attaches the layout's views as children of parent, which is
    // why bind searches under parent rather than under a returned view.
    inflater.inflate(R.layout.waypointdialog_fields, parent);
    return bind(parent);
  }

  @NonNull
  public static WaypointdialogFieldsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves this block, id still
    // holds the id that was not found.
    missingId: {
      id = R.id.waypointdialog_item_description;
      EditText waypointdialogItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (waypointdialogItemDescription == null) {
        break missingId;
      }

      id = R.id.waypointdialog_item_title;
      EditText waypointdialogItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (waypointdialogItemTitle == null) {
        break missingId;
      }

      return new WaypointdialogFieldsBinding(rootView, waypointdialogItemDescription,
          waypointdialogItemTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name so that the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
