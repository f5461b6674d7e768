/*
 * Binds the map type dialog layout to typed fields. inflate builds the tree from the layout and
 * passes it to bind. bind looks up five required children by id, reuses the root itself as one
 * more field, and builds an immutable instance only when every lookup succeeds. A missing child
 * stops binding with an exception naming its id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogMapTypeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogButtonClose;

  /**
   * The same object as the root view returned by getRoot, not a separate child.
   */
  @NonNull
  public final LinearLayout mapCustomizeDialog;

  @NonNull
  public final LinearLayout mapOverlaySelection;

  @NonNull
  public final RadioGroup radioGroupMaptype;

  @NonNull
  public final TextView titleMapType;

  @NonNull
  public final TextView titleOverlay;

  /**
   * Private; only bind creates instances, after every required lookup passed.
   */
  private DialogMapTypeBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogButtonClose, @NonNull LinearLayout mapCustomizeDialog,
      @NonNull LinearLayout mapOverlaySelection, @NonNull RadioGroup radioGroupMaptype,
      @NonNull TextView titleMapType, @NonNull TextView titleOverlay) {
    this.rootView = rootView;
    this.dialogButtonClose = dialogButtonClose;
    this.mapCustomizeDialog = mapCustomizeDialog;
    this.mapOverlaySelection = mapOverlaySelection;
    this.radioGroupMaptype = radioGroupMaptype;
    this.titleMapType = titleMapType;
    this.titleOverlay = titleOverlay;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMapTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMapTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; attaching is left to the check below.
    View root = inflater.inflate(R.layout.dialog_map_type, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMapTypeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A break keeps id at the failed lookup and jumps past the return to the throw, so the first
    // missing view in field order is the one reported.
    missingId: {
      id = R.id.dialogButtonClose;
      Button dialogButtonClose = (Button) ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonClose == null) {
        break missingId;
      }

      // Taken from rootView directly, so it cannot fail and id is left unchanged;
      // findChildViewById would look only below the root.
      LinearLayout mapCustomizeDialog = (LinearLayout) rootView;

      id = R.id.map_overlay_selection;
      LinearLayout mapOverlaySelection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapOverlaySelection == null) {
        break missingId;
      }

      id = R.id.radio_group_maptype;
      RadioGroup radioGroupMaptype = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroupMaptype == null) {
        break missingId;
      }

      id = R.id.title_map_type;
      TextView titleMapType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleMapType == null) {
        break missingId;
      }

      id = R.id.title_overlay;
      TextView titleOverlay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleOverlay == null) {
        break missingId;
      }

      // The LinearLayout cast fails with ClassCastException if the layout root is another type.
      return new DialogMapTypeBinding((LinearLayout) rootView, dialogButtonClose,
          mapCustomizeDialog, mapOverlaySelection, radioGroupMaptype, titleMapType, titleOverlay);
    }
    // Reached only through a break; getResourceName makes the id readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
