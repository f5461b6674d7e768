/*
 * Wraps the cardview_poi_row layout, a CardView row with one checkbox and five text views. inflate
 * builds the row and bind fetches the six children in field order, so the first missing one is the
 * one reported. A returned binding holds every view non-null, because the constructor is private
 * and is called only after all lookups succeed. Callers fill the row through the public fields and
 * get the card from getRoot.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class CardviewPoiRowBinding {
  @NonNull
  private final androidx.cardview.widget.CardView rootView;

  /**
   * Bound from R.id.checkBoxPOI; like the other views it must be a descendant of the card, not the
   * card itself.
   */
  @NonNull
  public final CheckBox checkBoxPOI;

  /**
   * viewPoiDistance and viewPoiDistanceTxt are separate TextViews with their own ids,
   * view_poi_distance and view_poi_distance_txt, and each must exist.
   */
  @NonNull
  public final TextView viewPoiDistance;

  @NonNull
  public final TextView viewPoiDistanceTxt;

  @NonNull
  public final TextView viewPoiItemCreateDate;

  @NonNull
  public final TextView viewPoiItemDescription;

  @NonNull
  public final TextView viewPoiTitle;

  /**
   * Arguments are assigned to the fields of the same name; since five of them are TextViews,
   * swapping two in a call would still compile but bind the wrong views.
   */
  private CardviewPoiRowBinding(@NonNull androidx.cardview.widget.CardView rootView,
      @NonNull CheckBox checkBoxPOI, @NonNull TextView viewPoiDistance,
      @NonNull TextView viewPoiDistanceTxt, @NonNull TextView viewPoiItemCreateDate,
      @NonNull TextView viewPoiItemDescription, @NonNull TextView viewPoiTitle) {
    this.rootView = rootView;
    this.checkBoxPOI = checkBoxPOI;
    this.viewPoiDistance = viewPoiDistance;
    this.viewPoiDistanceTxt = viewPoiDistanceTxt;
    this.viewPoiItemCreateDate = viewPoiItemCreateDate;
    this.viewPoiItemDescription = viewPoiItemDescription;
    this.viewPoiTitle = viewPoiTitle;
  }

  @NonNull
  public androidx.cardview.widget.CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewPoiRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, leaving placement and layout params to the caller.
    return CardviewPoiRowBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewPoiRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attachToRoot false, so the inflated row, not the parent, is what
    // bind receives. Attaching by hand below requires a non-null parent.
    View root = inflater.inflate(R.layout.cardview_poi_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return CardviewPoiRowBinding.bind(root);
  }

  @NonNull
  public static CardviewPoiRowBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, break leaves this block with id still set to the view that was not
    // found; a full set of views returns from inside.
    missingId: {
      id = R.id.checkBoxPOI;
      // findChildViewById searches the root's descendants, so the row's own id cannot satisfy this
      // lookup.
      CheckBox checkBoxPOI = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPOI == null) {
        break missingId;
      }

      id = R.id.view_poi_distance;
      // A view with this id that is not a TextView throws ClassCastException instead of the
      // missing-view exception.
      TextView viewPoiDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewPoiDistance == null) {
        break missingId;
      }

      id = R.id.view_poi_distance_txt;
      TextView viewPoiDistanceTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewPoiDistanceTxt == null) {
        break missingId;
      }

      id = R.id.view_poi_item_create_date;
      TextView viewPoiItemCreateDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewPoiItemCreateDate == null) {
        break missingId;
      }

      id = R.id.view_poi_item_description;
      TextView viewPoiItemDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewPoiItemDescription == null) {
        break missingId;
      }

      id = R.id.view_poi_title;
      TextView viewPoiTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewPoiTitle == null) {
        break missingId;
      }

      // The CardView cast happens last, so a root of another type fails only after all six
      // children are found.
      return new CardviewPoiRowBinding((androidx.cardview.widget.CardView) rootView, checkBoxPOI,
          viewPoiDistance, viewPoiDistanceTxt, viewPoiItemCreateDate, viewPoiItemDescription,
          viewPoiTitle);
    }
    // For example, a row whose layout lacks view_poi_item_create_date passes the first three
    // checks, breaks with that id, and reports it; the description and title are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
