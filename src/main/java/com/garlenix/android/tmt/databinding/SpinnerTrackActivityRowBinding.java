/*
 * Binds one row of the track activity spinner, made of an icon and a label inside a LinearLayout
 * root. inflate creates the row, and bind looks up the icon first, then the label. The first one
 * missing ends the lookup with a NullPointerException naming its id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class SpinnerTrackActivityRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activityIcon;

  @NonNull
  public final TextView activityLabel;

  private SpinnerTrackActivityRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView activityIcon, @NonNull TextView activityLabel) {
    this.rootView = rootView;
    this.activityIcon = activityIcon;
    this.activityLabel = activityLabel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerTrackActivityRowBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is left unattached; the caller places getRoot() where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerTrackActivityRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only; addView below runs only when asked, and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.spinner_track_activity_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerTrackActivityRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.activityIcon;
      ImageView activityIcon = ViewBindings.findChildViewById(rootView, id);
      if (activityIcon == null) {
        break missingId;
      }

      id = R.id.activityLabel;
      TextView activityLabel = ViewBindings.findChildViewById(rootView, id);
      if (activityLabel == null) {
        break missingId;
      }

      // This is reached only when both lookups succeeded; the root must be a LinearLayout.
      return new SpinnerTrackActivityRowBinding((LinearLayout) rootView, activityIcon,
          activityLabel);
    }
    // For example, a row that has the icon but not the label reports the full name of
    // R.id.activityLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
