/*
 * Gives typed access to the views of the dialog_share_track_file layout: a LinearLayout root
 * holding a RadioGroup and five RadioButtons. Callers get an instance either by inflating the
 * layout through one of the two inflate overloads or by passing an already inflated view to bind.
 * Both routes end in bind, which looks up every required view and stores it in a final field. If
 * any view is absent, bind fails with a NullPointerException naming that view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class DialogShareTrackFileBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to LinearLayout; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton exportCSV;

  @NonNull
  public final RadioButton exportGPX;

  @NonNull
  public final RadioButton exportKML;

  @NonNull
  public final RadioButton exportKMZ;

  @NonNull
  public final RadioButton exportNoTrackData;

  @NonNull
  public final RadioGroup shareTRrackFileRadioGroup;

  private DialogShareTrackFileBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton exportCSV, @NonNull RadioButton exportGPX,
      @NonNull RadioButton exportKML, @NonNull RadioButton exportKMZ,
      @NonNull RadioButton exportNoTrackData, @NonNull RadioGroup shareTRrackFileRadioGroup) {
    this.rootView = rootView;
    this.exportCSV = exportCSV;
    this.exportGPX = exportGPX;
    this.exportKML = exportKML;
    this.exportKMZ = exportKMZ;
    this.exportNoTrackData = exportNoTrackData;
    this.shareTRrackFileRadioGroup = shareTRrackFileRadioGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareTrackFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareTrackFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can build layout params for the root, and always false
    // for attaching, because inflating with true would return the parent instead of the new view.
    // Adding the view afterwards keeps root pointing at the inflated layout.
    View root = inflater.inflate(R.layout.dialog_share_track_file, parent, false);
    // Precondition: attachToParent may be true only with a non-null parent, since addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareTrackFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id still holding the missing view's id, so
    // only a full run reaches the return. The lookups run in a fixed order, so if several views
    // are missing, the first one in this order is the one reported.
    missingId: {
      id = R.id.exportCSV;
      RadioButton exportCSV = ViewBindings.findChildViewById(rootView, id);
      if (exportCSV == null) {
        break missingId;
      }

      id = R.id.exportGPX;
      RadioButton exportGPX = ViewBindings.findChildViewById(rootView, id);
      if (exportGPX == null) {
        break missingId;
      }

      id = R.id.exportKML;
      RadioButton exportKML = ViewBindings.findChildViewById(rootView, id);
      if (exportKML == null) {
        break missingId;
      }

      id = R.id.exportKMZ;
      RadioButton exportKMZ = ViewBindings.findChildViewById(rootView, id);
      if (exportKMZ == null) {
        break missingId;
      }

      id = R.id.exportNoTrackData;
      RadioButton exportNoTrackData = ViewBindings.findChildViewById(rootView, id);
      if (exportNoTrackData == null) {
        break missingId;
      }

      id = R.id.shareTRrackFileRadioGroup;
      RadioGroup shareTRrackFileRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (shareTRrackFileRadioGroup == null) {
        break missingId;
      }

      // The cast throws ClassCastException, not the missing-view error, when the root is not a
      // LinearLayout.
      return new DialogShareTrackFileBinding((LinearLayout) rootView, exportCSV, exportGPX,
          exportKML, exportKMZ, exportNoTrackData, shareTRrackFileRadioGroup);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if the
    // KMZ button is absent, the message ends in id/exportKMZ.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
