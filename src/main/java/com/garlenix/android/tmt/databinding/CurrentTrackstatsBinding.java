/*
 * Binds the views of the current_trackstats layout to typed fields. inflate puts the layout's
 * views into a required parent and then calls bind on that parent. bind finds 21 views by id in a
 * fixed order and passes them to the private constructor. The first id with no matching view stops
 * the search, and a NullPointerException naming that id's resource is thrown instead of returning
 * an object. Instances share nothing and never change after construction.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every public field refers to a view found under the root at bind time. The fields are final, so
 * later changes to the view tree are not reflected here.
 */
public final class CurrentTrackstatsBinding {
  /**
   * Held as a plain View, so bind accepts any kind of root; for inflate it is the caller's parent.
   */
  @NonNull
  private final View rootView;

  /**
   * One of eight LinearLayout fields; this one and linearTrackStatistics are each found under
   * their own id despite the similar names.
   */
  @NonNull
  public final LinearLayout currentTrackStatistics;

  @NonNull
  public final TextView labelAvgSpeed;

  @NonNull
  public final TextView labelDistance;

  @NonNull
  public final TextView labelElevationGain;

  @NonNull
  public final TextView labelMaxSpeed;

  @NonNull
  public final TextView labelMovingTime;

  @NonNull
  public final TextView labelTimer;

  @NonNull
  public final LinearLayout linearLayoutAvgSpeed;

  @NonNull
  public final LinearLayout linearLayoutDistance;

  @NonNull
  public final LinearLayout linearLayoutElevationGain;

  @NonNull
  public final LinearLayout linearLayoutMaxSpeed;

  @NonNull
  public final LinearLayout linearLayoutMovingTime;

  @NonNull
  public final LinearLayout linearLayoutTimer;

  @NonNull
  public final LinearLayout linearTrackStatistics;

  @NonNull
  public final TextView textAvgSpeedVal;

  @NonNull
  public final TextView textDistanceVal;

  @NonNull
  public final TextView textElevationGainVal;

  @NonNull
  public final TextView textMaxSpeedVal;

  @NonNull
  public final TextView textMovingTimeVal;

  @NonNull
  public final TextView textTimerVal;

  /**
   * TextViews here number thirteen: six label* fields, six text*Val fields and this one.
   */
  @NonNull
  public final TextView textTrackStatistics;

  /**
   * Reached only from bind. The 22 parameters are assigned by position, and with 13 TextViews
   * among them, an argument swapped in bind's call compiles but binds the wrong view to a field.
   */
  private CurrentTrackstatsBinding(@NonNull View rootView,
      @NonNull LinearLayout currentTrackStatistics, @NonNull TextView labelAvgSpeed,
      @NonNull TextView labelDistance, @NonNull TextView labelElevationGain,
      @NonNull TextView labelMaxSpeed, @NonNull TextView labelMovingTime,
      @NonNull TextView labelTimer, @NonNull LinearLayout linearLayoutAvgSpeed,
      @NonNull LinearLayout linearLayoutDistance,
      @NonNull LinearLayout linearLayoutElevationGain,
      @NonNull LinearLayout linearLayoutMaxSpeed,
      @NonNull LinearLayout linearLayoutMovingTime,
      @NonNull LinearLayout linearLayoutTimer,
      @NonNull LinearLayout linearTrackStatistics,
      @NonNull TextView textAvgSpeedVal,
      @NonNull TextView textDistanceVal,
      @NonNull TextView textElevationGainVal,
      @NonNull TextView textMaxSpeedVal,
      @NonNull TextView textMovingTimeVal,
      @NonNull TextView textTimerVal,
      @NonNull TextView textTrackStatistics) {
    this.rootView = rootView;
    this.currentTrackStatistics = currentTrackStatistics;
    this.labelAvgSpeed = labelAvgSpeed;
    this.labelDistance = labelDistance;
    this.labelElevationGain = labelElevationGain;
    this.labelMaxSpeed = labelMaxSpeed;
    this.labelMovingTime = labelMovingTime;
    this.labelTimer = labelTimer;
    this.linearLayoutAvgSpeed = linearLayoutAvgSpeed;
    this.linearLayoutDistance = linearLayoutDistance;
    this.linearLayoutElevationGain = linearLayoutElevationGain;
    this.linearLayoutMaxSpeed = linearLayoutMaxSpeed;
    this.linearLayoutMovingTime = linearLayoutMovingTime;
    this.linearLayoutTimer = linearLayoutTimer;
    this.linearTrackStatistics = linearTrackStatistics;
    this.textAvgSpeedVal = textAvgSpeedVal;
    this.textDistanceVal = textDistanceVal;
    this.textElevationGainVal = textElevationGainVal;
    this.textMaxSpeedVal = textMaxSpeedVal;
    this.textMovingTimeVal = textMovingTimeVal;
    this.textTimerVal = textTimerVal;
    this.textTrackStatistics = textTrackStatistics;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrentTrackstatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Two-argument inflate with a non-null root attaches the new views to parent right away. The
    // return value is not needed because bind searches parent.
    inflater.inflate(R.layout.current_trackstats, parent);
    // Lookups run over all of parent's descendants, including any children it had before this
    // call.
    return bind(parent);
  }

  @NonNull
  public static CurrentTrackstatsBinding bind(@NonNull View rootView) {
    // Assigned before every lookup, so after a break it names the id whose view was not found.
    int id;
    // Breaking out of this block is the failure path; falling through to its return is the success
    // path.
    missingId: {
      id = R.id.currentTrackStatistics;
      // A view found under this id that is not a LinearLayout makes the cast throw
      // ClassCastException, which is not turned into the missing-view message.
      LinearLayout currentTrackStatistics = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (currentTrackStatistics == null) {
        break missingId;
      }

      id = R.id.labelAvgSpeed;
      TextView labelAvgSpeed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelAvgSpeed == null) {
        break missingId;
      }

      id = R.id.labelDistance;
      TextView labelDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelDistance == null) {
        break missingId;
      }

      id = R.id.labelElevationGain;
      TextView labelElevationGain = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelElevationGain == null) {
        break missingId;
      }

      id = R.id.labelMaxSpeed;
      TextView labelMaxSpeed = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelMaxSpeed == null) {
        break missingId;
      }

      id = R.id.labelMovingTime;
      TextView labelMovingTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelMovingTime == null) {
        break missingId;
      }

      id = R.id.labelTimer;
      TextView labelTimer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTimer == null) {
        break missingId;
      }

      id = R.id.linearLayoutAvgSpeed;
      LinearLayout linearLayoutAvgSpeed = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAvgSpeed == null) {
        break missingId;
      }

      id = R.id.linearLayoutDistance;
      LinearLayout linearLayoutDistance = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDistance == null) {
        break missingId;
      }

      id = R.id.linearLayoutElevationGain;
      LinearLayout linearLayoutElevationGain = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutElevationGain == null) {
        break missingId;
      }

      id = R.id.linearLayoutMaxSpeed;
      LinearLayout linearLayoutMaxSpeed = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMaxSpeed == null) {
        break missingId;
      }

      id = R.id.linearLayoutMovingTime;
      LinearLayout linearLayoutMovingTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMovingTime == null) {
        break missingId;
      }

      id = R.id.linearLayoutTimer;
      LinearLayout linearLayoutTimer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      // For example, if linearLayoutTimer is absent, id stays R.id.linearLayoutTimer, the
      // remaining eight lookups are skipped, and the error names linearLayoutTimer.
      if (linearLayoutTimer == null) {
        break missingId;
      }

      id = R.id.linearTrackStatistics;
      LinearLayout linearTrackStatistics = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearTrackStatistics == null) {
        break missingId;
      }

      id = R.id.textAvgSpeedVal;
      TextView textAvgSpeedVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAvgSpeedVal == null) {
        break missingId;
      }

      id = R.id.textDistanceVal;
      TextView textDistanceVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDistanceVal == null) {
        break missingId;
      }

      id = R.id.textElevationGainVal;
      TextView textElevationGainVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textElevationGainVal == null) {
        break missingId;
      }

      id = R.id.textMaxSpeedVal;
      TextView textMaxSpeedVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMaxSpeedVal == null) {
        break missingId;
      }

      id = R.id.textMovingTimeVal;
      TextView textMovingTimeVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMovingTimeVal == null) {
        break missingId;
      }

      id = R.id.textTimerVal;
      TextView textTimerVal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTimerVal == null) {
        break missingId;
      }

      // Last of the 21 lookups; passing it means every required view exists.
      id = R.id.textTrackStatistics;
      TextView textTrackStatistics = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTrackStatistics == null) {
        break missingId;
      }

      // Arguments are listed in the constructor's parameter order; keep both in step when adding
      // or removing a view.
      return new CurrentTrackstatsBinding(rootView, currentTrackStatistics, labelAvgSpeed,
          labelDistance, labelElevationGain, labelMaxSpeed, labelMovingTime, labelTimer,
          linearLayoutAvgSpeed, linearLayoutDistance, linearLayoutElevationGain, linearLayoutMaxSpeed,
          linearLayoutMovingTime, linearLayoutTimer, linearTrackStatistics,
          textAvgSpeedVal, textDistanceVal, textElevationGainVal, textMaxSpeedVal,
          textMovingTimeVal, textTimerVal, textTrackStatistics);
    }
    // Converts the failed numeric id into a readable resource name such as
    // com.garlenix.android.tmt:id/linearLayoutTimer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception carrying that name, so an incomplete layout fails at bind
    // time rather than leaving a null field for later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
