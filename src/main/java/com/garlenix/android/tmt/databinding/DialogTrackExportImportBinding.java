/*
 * Binds the dialog_track_export_import layout: a LinearLayout root with two Spinners, one for the
 * export destination and one for the file type, each with a TextView label. The layout is created
 * through the inflate overloads, or an existing view is given to bind. bind finds all four
 * children and returns a holder with final references. It throws a NullPointerException naming the
 * first child it cannot find.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class DialogTrackExportImportBinding implements ViewBinding {
  /**
   * Root of the layout as given to bind, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner exportDestinationSpinner;

  @NonNull
  public final TextView exportDestinationText;

  @NonNull
  public final TextView exportFileTypeText;

  @NonNull
  public final Spinner fileTypeSpinner;

  private DialogTrackExportImportBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner exportDestinationSpinner, @NonNull TextView exportDestinationText,
      @NonNull TextView exportFileTypeText, @NonNull Spinner fileTypeSpinner) {
    this.rootView = rootView;
    this.exportDestinationSpinner = exportDestinationSpinner;
    this.exportDestinationText = exportDestinationText;
    this.exportFileTypeText = exportFileTypeText;
    this.fileTypeSpinner = fileTypeSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrackExportImportBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's own layout_ attributes are not applied until the caller adds it
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrackExportImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so root is the inflated view itself. parent, if
    // given, is used only to build its layout params.
    View root = inflater.inflate(R.layout.dialog_track_export_import, parent, false);
    // Calling with true and a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrackExportImportBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The four lookups run in this order: destination spinner, destination text, file-type text,
    // file-type spinner. A break leaves the block with id set to the view that failed, skipping
    // the return.
    missingId: {
      id = R.id.exportDestinationSpinner;
      Spinner exportDestinationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (exportDestinationSpinner == null) {
        break missingId;
      }

      id = R.id.exportDestinationText;
      TextView exportDestinationText = ViewBindings.findChildViewById(rootView, id);
      if (exportDestinationText == null) {
        break missingId;
      }

      id = R.id.exportFileTypeText;
      TextView exportFileTypeText = ViewBindings.findChildViewById(rootView, id);
      if (exportFileTypeText == null) {
        break missingId;
      }

      id = R.id.fileTypeSpinner;
      Spinner fileTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fileTypeSpinner == null) {
        break missingId;
      }

      // All four children exist at this point. A root that is not a LinearLayout still fails here
      // with ClassCastException.
      return new DialogTrackExportImportBinding((LinearLayout) rootView, exportDestinationSpinner,
          exportDestinationText, exportFileTypeText, fileTypeSpinner);
    }
    // Builds the message from the resource name of the missing id, for example one ending in
    // id/fileTypeSpinner when only that spinner is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
