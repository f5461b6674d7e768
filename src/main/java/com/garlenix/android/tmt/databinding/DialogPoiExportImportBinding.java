/*
 * Binds the export/import dialog layout to typed fields. inflate builds the tree and passes it to
 * bind, which looks up four required children by id in field order. It builds an immutable
 * instance only when all of them are found. The first missing one ends binding with an exception
 * naming its id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogPoiExportImportBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner exportDestinationSpinner;

  @NonNull
  public final TextView exportDestinationText;

  @NonNull
  public final CheckBox exportGPSExifCheckbox;

  @NonNull
  public final TextView exportGPSExifText;

  /**
   * Private; only bind creates instances, so each field is non-null.
   */
  private DialogPoiExportImportBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner exportDestinationSpinner, @NonNull TextView exportDestinationText,
      @NonNull CheckBox exportGPSExifCheckbox, @NonNull TextView exportGPSExifText) {
    this.rootView = rootView;
    this.exportDestinationSpinner = exportDestinationSpinner;
    this.exportDestinationText = exportDestinationText;
    this.exportGPSExifCheckbox = exportGPSExifCheckbox;
    this.exportGPSExifText = exportGPSExifText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPoiExportImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPoiExportImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout parameters; attaching is decided separately below.
    View root = inflater.inflate(R.layout.dialog_poi_export_import, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPoiExportImportBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each null check breaks out with id left at the failing lookup, skipping the return and
    // reaching the throw.
    missingId: {
      id = R.id.exportDestinationSpinner;
      Spinner exportDestinationSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (exportDestinationSpinner == null) {
        break missingId;
      }

      id = R.id.exportDestinationText;
      TextView exportDestinationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (exportDestinationText == null) {
        break missingId;
      }

      id = R.id.exportGPSExifCheckbox;
      CheckBox exportGPSExifCheckbox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (exportGPSExifCheckbox == null) {
        break missingId;
      }

      id = R.id.exportGPSExifText;
      TextView exportGPSExifText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (exportGPSExifText == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; otherwise the cast throws
      // ClassCastException.
      return new DialogPoiExportImportBinding((LinearLayout) rootView, exportDestinationSpinner,
          exportDestinationText, exportGPSExifCheckbox, exportGPSExifText);
    }
    // Only reached through a break; turns the numeric id into the resource name shown in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
