/*
 * Gives typed access to the dialog_sharing_time_picker layout: a LinearLayout root with OK and
 * Cancel buttons, three TextViews and a TimePicker. Its inflate overloads create the layout and
 * hand it to bind, and bind can also be called on a view that is already inflated. bind resolves
 * all six children in turn and builds the holder only when every one is present. Otherwise it
 * throws a NullPointerException carrying the resource name of the first child it could not find.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class DialogSharingTimePickerBinding implements ViewBinding {
  /**
   * Root of the dialog; callers pass this to whatever hosts the dialog content, and getRoot
   * returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogButtonCancel;

  @NonNull
  public final Button dialogButtonOK;

  @NonNull
  public final TextView sharingSelectTimeTxt;

  @NonNull
  public final TextView sharingValidUntil;

  @NonNull
  public final TextView sharingValidUntilTxt;

  @NonNull
  public final TimePicker timePicker;

  private DialogSharingTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogButtonCancel, @NonNull Button dialogButtonOK,
      @NonNull TextView sharingSelectTimeTxt, @NonNull TextView sharingValidUntil,
      @NonNull TextView sharingValidUntilTxt, @NonNull TimePicker timePicker) {
    this.rootView = rootView;
    this.dialogButtonCancel = dialogButtonCancel;
    this.dialogButtonOK = dialogButtonOK;
    this.sharingSelectTimeTxt = sharingSelectTimeTxt;
    this.sharingValidUntil = sharingValidUntil;
    this.sharingValidUntilTxt = sharingValidUntilTxt;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSharingTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching, so the caller decides where
    // the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharingTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so inflate returns the new view rather than parent. parent
    // still supplies layout params for the root.
    View root = inflater.inflate(R.layout.dialog_sharing_time_picker, parent, false);
    // parent is dereferenced here without a check, so passing true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharingTimePickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookup order is Cancel, OK, the three texts, then the picker. If both buttons were missing,
    // the error would name dialogButtonCancel, because the first break ends the search.
    missingId: {
      id = R.id.dialogButtonCancel;
      Button dialogButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialogButtonOK;
      Button dialogButtonOK = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonOK == null) {
        break missingId;
      }

      id = R.id.sharingSelectTimeTxt;
      TextView sharingSelectTimeTxt = ViewBindings.findChildViewById(rootView, id);
      if (sharingSelectTimeTxt == null) {
        break missingId;
      }

      id = R.id.sharingValidUntil;
      TextView sharingValidUntil = ViewBindings.findChildViewById(rootView, id);
      if (sharingValidUntil == null) {
        break missingId;
      }

      id = R.id.sharingValidUntilTxt;
      TextView sharingValidUntilTxt = ViewBindings.findChildViewById(rootView, id);
      if (sharingValidUntilTxt == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The LinearLayout cast is the one remaining way
      // this path can fail.
      return new DialogSharingTimePickerBinding((LinearLayout) rootView, dialogButtonCancel,
          dialogButtonOK, sharingSelectTimeTxt, sharingValidUntil, sharingValidUntilTxt, timePicker);
    }
    // id here is always the one assigned just before the failing lookup, which is why every lookup
    // writes it first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
