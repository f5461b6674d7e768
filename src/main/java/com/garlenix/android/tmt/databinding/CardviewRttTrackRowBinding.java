/*
 * Wraps the cardview_rtt_track_row layout: a CardView with one checkbox, two image views and nine
 * text views. An inflate overload creates the row, optionally under a parent, and bind looks up
 * all twelve children in the same order as the fields. bind returns a fully populated binding, or
 * throws a NullPointerException naming the first child that is missing. Because the constructor is
 * private and is reached only from bind, every public field of a returned binding refers to a view
 * found in that row.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class CardviewRttTrackRowBinding {
  @NonNull
  private final androidx.cardview.widget.CardView rootView;

  /**
   * Bound from R.id.checkBoxTrack, which must be a CheckBox, or bind fails on the cast.
   */
  @NonNull
  public final CheckBox checkBoxTrack;

  /**
   * Bound from R.id.view_status_track, a TextView like most of the other children.
   */
  @NonNull
  public final TextView viewStatusTrack;

  /**
   * One of the two ImageViews, with viewTrackPinIcon; a view of another type under this id fails
   * the cast in bind.
   */
  @NonNull
  public final ImageView viewTrackDeleteIcon;

  @NonNull
  public final TextView viewTrackItemCreateDate;

  @NonNull
  public final TextView viewTrackItemDescription;

  /**
   * Each of viewTrackItemDistance and viewTrackItemDistanceTxt has its own id, so both must exist
   * in the layout; the same holds for the two duration views.
   */
  @NonNull
  public final TextView viewTrackItemDistance;

  @NonNull
  public final TextView viewTrackItemDistanceTxt;

  @NonNull
  public final TextView viewTrackItemDuration;

  @NonNull
  public final TextView viewTrackItemDurationTxt;

  /**
   * Bound from R.id.view_track_item_poi, and required like every other child.
   */
  @NonNull
  public final TextView viewTrackItemPoi;

  @NonNull
  public final TextView viewTrackItemTitle;

  @NonNull
  public final ImageView viewTrackPinIcon;

  /**
   * Takes the root plus twelve views in field order. Nine of them are TextViews, so an argument
   * out of place would still compile but show data in the wrong view; keep the order in the call
   * below in step with this signature.
   */
  private CardviewRttTrackRowBinding(@NonNull androidx.cardview.widget.CardView rootView,
      @NonNull CheckBox checkBoxTrack, @NonNull TextView viewStatusTrack,
      @NonNull ImageView viewTrackDeleteIcon, @NonNull TextView viewTrackItemCreateDate,
      @NonNull TextView viewTrackItemDescription, @NonNull TextView viewTrackItemDistance,
      @NonNull TextView viewTrackItemDistanceTxt, @NonNull TextView viewTrackItemDuration,
      @NonNull TextView viewTrackItemDurationTxt, @NonNull TextView viewTrackItemPoi,
      @NonNull TextView viewTrackItemTitle, @NonNull ImageView viewTrackPinIcon) {
    this.rootView = rootView;
    this.checkBoxTrack = checkBoxTrack;
    this.viewStatusTrack = viewStatusTrack;
    this.viewTrackDeleteIcon = viewTrackDeleteIcon;
    this.viewTrackItemCreateDate = viewTrackItemCreateDate;
    this.viewTrackItemDescription = viewTrackItemDescription;
    this.viewTrackItemDistance = viewTrackItemDistance;
    this.viewTrackItemDistanceTxt = viewTrackItemDistanceTxt;
    this.viewTrackItemDuration = viewTrackItemDuration;
    this.viewTrackItemDurationTxt = viewTrackItemDurationTxt;
    this.viewTrackItemPoi = viewTrackItemPoi;
    this.viewTrackItemTitle = viewTrackItemTitle;
    this.viewTrackPinIcon = viewTrackPinIcon;
  }

  @NonNull
  public androidx.cardview.widget.CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewRttTrackRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the row comes back detached and without container layout params.
    return CardviewRttTrackRowBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewRttTrackRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflated row is what bind sees. The addView below is
    // reached only with attachToParent true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.cardview_rtt_track_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return CardviewRttTrackRowBinding.bind(root);
  }

  @NonNull
  public static CardviewRttTrackRowBinding bind(@NonNull View rootView) {
    // id is set before each of the twelve lookups; a break leaves it holding the one that was not
    // found, and the shared path below reports it.
    int id;
    missingId: {
      id = R.id.checkBoxTrack;
      // The search covers the root's descendants; if two of them share an id, the first match
      // found is the one bound.
      CheckBox checkBoxTrack = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTrack == null) {
        break missingId;
      }

      id = R.id.view_status_track;
      TextView viewStatusTrack = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewStatusTrack == null) {
        break missingId;
      }

      id = R.id.view_track_delete_icon;
      // An ImageView is expected here; a TextView or other widget under this id throws
      // ClassCastException rather than the missing-view exception.
      ImageView viewTrackDeleteIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackDeleteIcon == null) {
        break missingId;
      }

      id = R.id.view_track_item_create_date;
      TextView viewTrackItemCreateDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemCreateDate == null) {
        break missingId;
      }

      id = R.id.view_track_item_description;
      TextView viewTrackItemDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDescription == null) {
        break missingId;
      }

      id = R.id.view_track_item_distance;
      TextView viewTrackItemDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDistance == null) {
        break missingId;
      }

      // Looked up separately from view_track_item_distance; finding one says nothing about the
      // other.
      id = R.id.view_track_item_distance_txt;
      TextView viewTrackItemDistanceTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDistanceTxt == null) {
        break missingId;
      }

      id = R.id.view_track_item_duration;
      TextView viewTrackItemDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDuration == null) {
        break missingId;
      }

      id = R.id.view_track_item_duration_txt;
      TextView viewTrackItemDurationTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDurationTxt == null) {
        break missingId;
      }

      // For example, a layout without view_track_item_poi passes the first nine checks, breaks
      // with id equal to R.id.view_track_item_poi, and the error ends in "id/view_track_item_poi";
      // the title and pin icon are never looked up.
      id = R.id.view_track_item_poi;
      TextView viewTrackItemPoi = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemPoi == null) {
        break missingId;
      }

      id = R.id.view_track_item_title;
      TextView viewTrackItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemTitle == null) {
        break missingId;
      }

      id = R.id.view_track_pin_icon;
      // This is the last lookup; reaching the return below means all twelve views were found and
      // cast.
      ImageView viewTrackPinIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (viewTrackPinIcon == null) {
        break missingId;
      }

      // The CardView cast runs only after all twelve views are found, so a root of another type
      // fails here.
      return new CardviewRttTrackRowBinding((androidx.cardview.widget.CardView) rootView,
          checkBoxTrack, viewStatusTrack, viewTrackDeleteIcon, viewTrackItemCreateDate,
          viewTrackItemDescription, viewTrackItemDistance, viewTrackItemDistanceTxt,
          viewTrackItemDuration, viewTrackItemDurationTxt, viewTrackItemPoi, viewTrackItemTitle,
          viewTrackPinIcon);
    }
    // getResourceName gives the "package:type/entry" name for the failing id. The exception is a
    // NullPointerException, so callers that catch only other types will not stop it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
