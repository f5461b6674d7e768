/*
 * Binds the optimization dialog layout, which holds two entry fields with their unit labels and a
 * checkbox. inflate builds the view tree from the layout and hands it to bind. bind reuses the
 * root as one field, looks up five children by id in a fixed order, and returns an immutable
 * instance only when all are present. Otherwise it throws, naming the first missing id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogOptimizationBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root view, exposed under a second name.
   */
  @NonNull
  public final LinearLayout dialogOptimization;

  @NonNull
  public final EditText optimizationMaxspeed;

  @NonNull
  public final TextView optimizationMaxspeedUnits;

  @NonNull
  public final EditText optimizationTolerance;

  @NonNull
  public final TextView optimizationToleranceUnits;

  @NonNull
  public final CheckBox storePrefCB;

  /**
   * Private; every instance passes through bind's checks.
   */
  private DialogOptimizationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogOptimization, @NonNull EditText optimizationMaxspeed,
      @NonNull TextView optimizationMaxspeedUnits, @NonNull EditText optimizationTolerance,
      @NonNull TextView optimizationToleranceUnits, @NonNull CheckBox storePrefCB) {
    this.rootView = rootView;
    this.dialogOptimization = dialogOptimization;
    this.optimizationMaxspeed = optimizationMaxspeed;
    this.optimizationMaxspeedUnits = optimizationMaxspeedUnits;
    this.optimizationTolerance = optimizationTolerance;
    this.optimizationToleranceUnits = optimizationToleranceUnits;
    this.storePrefCB = storePrefCB;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOptimizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOptimizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only lends layout parameters; attaching is done by the
    // branch below.
    View root = inflater.inflate(R.layout.dialog_optimization, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOptimizationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // On a break, id still holds the lookup that failed and control skips the return. If
    // storePrefCB and optimization_tolerance were both absent, optimization_tolerance would be
    // named, because it is checked first.
    missingId: {
      // Set before any lookup and never null, since it is rootView itself; findChildViewById would
      // not match the root.
      LinearLayout dialogOptimization = (LinearLayout) rootView;

      id = R.id.optimization_maxspeed;
      EditText optimizationMaxspeed = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (optimizationMaxspeed == null) {
        break missingId;
      }

      id = R.id.optimization_maxspeed_units;
      TextView optimizationMaxspeedUnits = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optimizationMaxspeedUnits == null) {
        break missingId;
      }

      id = R.id.optimization_tolerance;
      EditText optimizationTolerance = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (optimizationTolerance == null) {
        break missingId;
      }

      id = R.id.optimization_tolerance_units;
      TextView optimizationToleranceUnits = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optimizationToleranceUnits == null) {
        break missingId;
      }

      id = R.id.storePrefCB;
      CheckBox storePrefCB = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (storePrefCB == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if the layout root has another type.
      return new DialogOptimizationBinding((LinearLayout) rootView, dialogOptimization,
          optimizationMaxspeed, optimizationMaxspeedUnits, optimizationTolerance,
          optimizationToleranceUnits, storePrefCB);
    }
    // Runs only after a break; the resource name makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
