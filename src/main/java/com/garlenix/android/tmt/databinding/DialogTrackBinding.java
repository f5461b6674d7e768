/*
 * Wraps the dialog_track layout, whose root LinearLayout is itself the header view. As a result,
 * bind does no child lookups and has no missing-view case; it fails only on a null root or a root
 * of the wrong type.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlenix.android.tmt.R;

public final class DialogTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView; the two fields differ only in name.
   */
  @NonNull
  public final LinearLayout trackdialogHeaderinfo;

  private DialogTrackBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout trackdialogHeaderinfo) {
    this.rootView = rootView;
    this.trackdialogHeaderinfo = trackdialogHeaderinfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_track, parent, false);
    // A true flag needs a non-null parent, because addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrackBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, and casting null would succeed
    // silently. This check makes a null root fail at once, with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout. Both fields then receive this
    // single view.
    LinearLayout trackdialogHeaderinfo = (LinearLayout) rootView;

    return new DialogTrackBinding((LinearLayout) rootView, trackdialogHeaderinfo);
  }
}
