/*
 * Wraps one inflated track-row card and holds direct references to its checkbox, two icons and
 * nine text views, so callers avoid repeated id lookups. Both inflate methods build the view tree
 * from the cardview_track_row layout and pass the root to bind. bind resolves each child by id in
 * a fixed order and only then calls the private constructor, so a binding object exists only when
 * all twelve children were found. A missing child ends bind with a NullPointerException naming
 * that id, and a root that is not a CardView fails at the cast.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

/**
 * Every reference is final and set once in the constructor, so a binding keeps pointing at the
 * same views for its whole life.
 */
public final class CardviewTrackRowBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * This and the following public fields are the row's children, one per id checked in bind;
   * callers read and update them directly.
   */
  @NonNull
  public final CheckBox checkBoxTrack;

  @NonNull
  public final TextView viewStatusTrack;

  @NonNull
  public final ImageView viewTrackActivityIcon;

  @NonNull
  public final TextView viewTrackItemCreateDate;

  @NonNull
  public final TextView viewTrackItemDescription;

  @NonNull
  public final TextView viewTrackItemDistance;

  @NonNull
  public final TextView viewTrackItemDistanceTxt;

  @NonNull
  public final TextView viewTrackItemDuration;

  @NonNull
  public final TextView viewTrackItemDurationTxt;

  @NonNull
  public final TextView viewTrackItemPoi;

  @NonNull
  public final TextView viewTrackItemTitle;

  @NonNull
  public final ImageView viewTrackPinIcon;

  /**
   * Private so bind is the only caller, and bind calls it only after every lookup has returned
   * non-null.
   */
  private CardviewTrackRowBinding(@NonNull CardView rootView, @NonNull CheckBox checkBoxTrack,
      @NonNull TextView viewStatusTrack, @NonNull ImageView viewTrackActivityIcon,
      @NonNull TextView viewTrackItemCreateDate, @NonNull TextView viewTrackItemDescription,
      @NonNull TextView viewTrackItemDistance, @NonNull TextView viewTrackItemDistanceTxt,
      @NonNull TextView viewTrackItemDuration, @NonNull TextView viewTrackItemDurationTxt,
      @NonNull TextView viewTrackItemPoi, @NonNull TextView viewTrackItemTitle,
      @NonNull ImageView viewTrackPinIcon) {
    this.rootView = rootView;
    this.checkBoxTrack = checkBoxTrack;
    this.viewStatusTrack = viewStatusTrack;
    this.viewTrackActivityIcon = viewTrackActivityIcon;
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

  /**
   * Narrows the ViewBinding return type from View to CardView, so callers can use card methods
   * without casting.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the card gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static CardviewTrackRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewTrackRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand afterwards, so the returned view is the inflated
    // card itself rather than the parent; a non-null parent still supplies the card's layout
    // params.
    View root = inflater.inflate(R.layout.cardview_track_row, parent, false);
    // attachToParent true needs a non-null parent, because parent.addView is then called directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewTrackRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out to the error path below; the return is reached only when all
    // twelve lookups succeed. Lookups run in this order, so when several ids are missing the first
    // one in this list is the one reported.
    missingId: {
      id = R.id.checkBoxTrack;
      // findChildViewById is generic, so this assignment casts the found view; a view of another
      // class at this id throws ClassCastException instead of taking the missing-id path.
      CheckBox checkBoxTrack = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTrack == null) {
        break missingId;
      }

      id = R.id.view_status_track;
      TextView viewStatusTrack = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusTrack == null) {
        break missingId;
      }

      id = R.id.view_track_activity_icon;
      ImageView viewTrackActivityIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackActivityIcon == null) {
        break missingId;
      }

      id = R.id.view_track_item_create_date;
      TextView viewTrackItemCreateDate = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemCreateDate == null) {
        break missingId;
      }

      id = R.id.view_track_item_description;
      TextView viewTrackItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDescription == null) {
        break missingId;
      }

      id = R.id.view_track_item_distance;
      TextView viewTrackItemDistance = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDistance == null) {
        break missingId;
      }

      id = R.id.view_track_item_distance_txt;
      TextView viewTrackItemDistanceTxt = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDistanceTxt == null) {
        break missingId;
      }

      id = R.id.view_track_item_duration;
      TextView viewTrackItemDuration = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDuration == null) {
        break missingId;
      }

      id = R.id.view_track_item_duration_txt;
      TextView viewTrackItemDurationTxt = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemDurationTxt == null) {
        break missingId;
      }

      id = R.id.view_track_item_poi;
      TextView viewTrackItemPoi = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemPoi == null) {
        break missingId;
      }

      id = R.id.view_track_item_title;
      TextView viewTrackItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackItemTitle == null) {
        break missingId;
      }

      id = R.id.view_track_pin_icon;
      ImageView viewTrackPinIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewTrackPinIcon == null) {
        break missingId;
      }

      // The root is cast, not looked up, and the cast runs last: a missing child is reported
      // before a wrong root type, and a top view that is not a CardView throws ClassCastException
      // here.
      return new CardviewTrackRowBinding((CardView) rootView, checkBoxTrack, viewStatusTrack,
          viewTrackActivityIcon, viewTrackItemCreateDate, viewTrackItemDescription,
          viewTrackItemDistance, viewTrackItemDistanceTxt, viewTrackItemDuration,
          viewTrackItemDurationTxt, viewTrackItemPoi, viewTrackItemTitle, viewTrackPinIcon);
    }
    // Reached only through a break, so id holds the lookup that failed, e.g. reported as
    // com.garlenix.android.tmt:id/checkBoxTrack.
    String missingId = rootView.getResources().getResourceName(id);
    // Because this is a NullPointerException, a caller catching that type also catches a missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
