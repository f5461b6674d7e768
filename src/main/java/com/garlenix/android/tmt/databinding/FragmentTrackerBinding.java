/*
 * Gives typed access to the views of the fragment_tracker layout: eight floating action buttons,
 * the button containers, a CoordinatorLayout, a SlidingUpPanelLayout and the dragView subtree.
 * That subtree is wrapped in its own SlidingStatsPanelBinding rather than kept as a bare view.
 * inflate builds the tree from R.layout.fragment_tracker and delegates to bind. bind resolves
 * every child by id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find. Only after every lookup succeeds is the root cast to LinearLayout and the instance
 * built.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.android.tmt.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import androidx.viewbinding.ViewBindings;

public final class FragmentTrackerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton actionButtonCamera;

  @NonNull
  public final FloatingActionButton actionButtonCenter;

  @NonNull
  public final FloatingActionButton actionButtonCreate;

  @NonNull
  public final FloatingActionButton actionButtonPauseRecording;

  @NonNull
  public final FloatingActionButton actionButtonRtt;

  @NonNull
  public final FloatingActionButton actionButtonSetpoi;

  @NonNull
  public final FloatingActionButton actionButtonStartRecording;

  @NonNull
  public final FloatingActionButton actionButtonStopRecording;

  /**
   * Not a raw view: it holds a nested binding that SlidingStatsPanelBinding.bind makes from the
   * view with id dragView, so that panel's children are reached through this field.
   */
  @NonNull
  public final SlidingStatsPanelBinding dragView;

  @NonNull
  public final LinearLayout fabTrackerButtons;

  @NonNull
  public final CoordinatorLayout mainCoordinatorLayout;

  @NonNull
  public final LinearLayout mapButtons;

  @NonNull
  public final RelativeLayout mapButtons2;

  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  /**
   * Private and called only from bind, so every view stored here comes from one tree and was
   * checked non-null there.
   */
  private FragmentTrackerBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton actionButtonCamera,
      @NonNull FloatingActionButton actionButtonCenter,
      @NonNull FloatingActionButton actionButtonCreate,
      @NonNull FloatingActionButton actionButtonPauseRecording,
      @NonNull FloatingActionButton actionButtonRtt,
      @NonNull FloatingActionButton actionButtonSetpoi,
      @NonNull FloatingActionButton actionButtonStartRecording,
      @NonNull FloatingActionButton actionButtonStopRecording,
      @NonNull SlidingStatsPanelBinding dragView, @NonNull LinearLayout fabTrackerButtons,
      @NonNull CoordinatorLayout mainCoordinatorLayout, @NonNull LinearLayout mapButtons,
      @NonNull RelativeLayout mapButtons2, @NonNull SlidingUpPanelLayout slidingLayout) {
    this.rootView = rootView;
    this.actionButtonCamera = actionButtonCamera;
    this.actionButtonCenter = actionButtonCenter;
    this.actionButtonCreate = actionButtonCreate;
    this.actionButtonPauseRecording = actionButtonPauseRecording;
    this.actionButtonRtt = actionButtonRtt;
    this.actionButtonSetpoi = actionButtonSetpoi;
    this.actionButtonStartRecording = actionButtonStartRecording;
    this.actionButtonStopRecording = actionButtonStopRecording;
    this.dragView = dragView;
    this.fabTrackerButtons = fabTrackerButtons;
    this.mainCoordinatorLayout = mainCoordinatorLayout;
    this.mapButtons = mapButtons;
    this.mapButtons2 = mapButtons2;
    this.slidingLayout = slidingLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root is built without parent layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentTrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach. The root is added to parent by hand only when
   * attachToParent is true, and a null parent then fails at addView.
   */
  @NonNull
  public static FragmentTrackerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tracker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Fourteen lookups run in declaration order and the first null ends the block. If both
    // action_button_rtt and sliding_layout are absent, only action_button_rtt is named.
    missingId: {
      id = R.id.action_button_camera;
      FloatingActionButton actionButtonCamera = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonCamera == null) {
        break missingId;
      }

      id = R.id.action_button_center;
      FloatingActionButton actionButtonCenter = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonCenter == null) {
        break missingId;
      }

      id = R.id.action_button_create;
      FloatingActionButton actionButtonCreate = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonCreate == null) {
        break missingId;
      }

      id = R.id.action_button_pause_recording;
      FloatingActionButton actionButtonPauseRecording = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonPauseRecording == null) {
        break missingId;
      }

      id = R.id.action_button_rtt;
      FloatingActionButton actionButtonRtt = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonRtt == null) {
        break missingId;
      }

      id = R.id.action_button_setpoi;
      FloatingActionButton actionButtonSetpoi = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonSetpoi == null) {
        break missingId;
      }

      id = R.id.action_button_start_recording;
      FloatingActionButton actionButtonStartRecording = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonStartRecording == null) {
        break missingId;
      }

      id = R.id.action_button_stop_recording;
      FloatingActionButton actionButtonStopRecording = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonStopRecording == null) {
        break missingId;
      }

      // Fetched as a plain View because it is handed straight to the nested binding instead of
      // being stored.
      id = R.id.dragView;
      View dragView = ViewBindings.findChildViewById(rootView, id);
      if (dragView == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from the nested bind leaves this
      // method unchanged. It comes ahead of any check on fab_tracker_buttons and later ids and
      // does not pass through the missing-id path below.
      SlidingStatsPanelBinding dragViewBinding = SlidingStatsPanelBinding.bind(dragView);

      id = R.id.fab_tracker_buttons;
      LinearLayout fabTrackerButtons = ViewBindings.findChildViewById(rootView, id);
      if (fabTrackerButtons == null) {
        break missingId;
      }

      id = R.id.mainCoordinatorLayout;
      CoordinatorLayout mainCoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.map_buttons;
      LinearLayout mapButtons = ViewBindings.findChildViewById(rootView, id);
      if (mapButtons == null) {
        break missingId;
      }

      id = R.id.map_buttons2;
      RelativeLayout mapButtons2 = ViewBindings.findChildViewById(rootView, id);
      if (mapButtons2 == null) {
        break missingId;
      }

      id = R.id.sliding_layout;
      SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingLayout == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout throws ClassCastException
      // only after every child was found.
      return new FragmentTrackerBinding((LinearLayout) rootView, actionButtonCamera,
          actionButtonCenter, actionButtonCreate, actionButtonPauseRecording, actionButtonRtt,
          actionButtonSetpoi, actionButtonStartRecording, actionButtonStopRecording, dragViewBinding,
          fabTrackerButtons, mainCoordinatorLayout, mapButtons, mapButtons2, slidingLayout);
    }
    // Reached only by a break. id is the last value assigned, which is the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
