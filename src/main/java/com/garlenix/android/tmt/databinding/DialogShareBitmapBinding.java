/*
 * Binds the share bitmap dialog layout. inflate builds the view tree, and bind fetches a radio
 * group and two radio buttons by id, returning an immutable instance only when all three are
 * found. Binding only stores the views and sets no check state on them.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogShareBitmapBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup shareBitmapTypeRadioGroup;

  @NonNull
  public final RadioButton shareCombined;

  @NonNull
  public final RadioButton shareMap;

  /**
   * Private; only bind constructs it.
   */
  private DialogShareBitmapBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup shareBitmapTypeRadioGroup, @NonNull RadioButton shareCombined,
      @NonNull RadioButton shareMap) {
    this.rootView = rootView;
    this.shareBitmapTypeRadioGroup = shareBitmapTypeRadioGroup;
    this.shareCombined = shareCombined;
    this.shareMap = shareMap;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareBitmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareBitmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only; attaching is a separate, optional step.
    View root = inflater.inflate(R.layout.dialog_share_bitmap, parent, false);
    // A non-null parent is required when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareBitmapBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The radio buttons are looked up from rootView, not from the group, so they are found
    // anywhere below the root. A break keeps id at the failing lookup for the message.
    missingId: {
      id = R.id.shareBitmapTypeRadioGroup;
      RadioGroup shareBitmapTypeRadioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (shareBitmapTypeRadioGroup == null) {
        break missingId;
      }

      id = R.id.shareCombined;
      RadioButton shareCombined = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (shareCombined == null) {
        break missingId;
      }

      id = R.id.shareMap;
      RadioButton shareMap = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (shareMap == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a LinearLayout.
      return new DialogShareBitmapBinding((LinearLayout) rootView, shareBitmapTypeRadioGroup,
          shareCombined, shareMap);
    }
    // Only reached through a break; converts the id to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
