/*
 * Wraps the cardview_file_row layout, a CardView row with a checkbox, two image views and three
 * text views. inflate creates the row and passes it to bind, which looks up the six children in
 * the same order as the fields. bind either returns a binding holding all six views or throws a
 * NullPointerException for the first view that is missing. Callers then set the row's contents
 * through the public fields and get the card itself from getRoot.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class CardviewFileRowBinding {
  @NonNull
  private final androidx.cardview.widget.CardView rootView;

  /**
   * The field names match the layout ids exactly, for example R.id.FileCheckbox, which is why they
   * start in upper case.
   */
  @NonNull
  public final CheckBox FileCheckbox;

  @NonNull
  public final ImageView FileIcon;

  @NonNull
  public final ImageView ParentFolderIcon;

  @NonNull
  public final TextView TextFileDate;

  @NonNull
  public final TextView TextFileName;

  @NonNull
  public final TextView TextFileSize;

  /**
   * Private, so bind is the only way to build one, and it passes only views that were found and
   * cast to the types declared here.
   */
  private CardviewFileRowBinding(@NonNull androidx.cardview.widget.CardView rootView,
      @NonNull CheckBox FileCheckbox, @NonNull ImageView FileIcon,
      @NonNull ImageView ParentFolderIcon, @NonNull TextView TextFileDate,
      @NonNull TextView TextFileName, @NonNull TextView TextFileSize) {
    this.rootView = rootView;
    this.FileCheckbox = FileCheckbox;
    this.FileIcon = FileIcon;
    this.ParentFolderIcon = ParentFolderIcon;
    this.TextFileDate = TextFileDate;
    this.TextFileName = TextFileName;
    this.TextFileSize = TextFileSize;
  }

  @NonNull
  public androidx.cardview.widget.CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewFileRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is returned detached and without container layout params.
    return CardviewFileRowBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewFileRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind always receives the inflated row root rather than the
    // parent. The manual addView keeps the attach option, but it fails if parent is null.
    View root = inflater.inflate(R.layout.cardview_file_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return CardviewFileRowBinding.bind(root);
  }

  @NonNull
  public static CardviewFileRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break carries the id of the view that was not found to the
    // error path.
    missingId: {
      id = R.id.FileCheckbox;
      // A view with this id of another type throws ClassCastException here, before the null check
      // can report it.
      CheckBox FileCheckbox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (FileCheckbox == null) {
        break missingId;
      }

      id = R.id.FileIcon;
      ImageView FileIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (FileIcon == null) {
        break missingId;
      }

      // ParentFolderIcon is required like every other view; a row layout without it cannot be
      // bound at all.
      id = R.id.ParentFolderIcon;
      ImageView ParentFolderIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ParentFolderIcon == null) {
        break missingId;
      }

      id = R.id.TextFileDate;
      TextView TextFileDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (TextFileDate == null) {
        break missingId;
      }

      id = R.id.TextFileName;
      TextView TextFileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (TextFileName == null) {
        break missingId;
      }

      id = R.id.TextFileSize;
      TextView TextFileSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (TextFileSize == null) {
        break missingId;
      }

      // The CardView cast runs last, so a wrong root type shows up only after all six children
      // have been found.
      return new CardviewFileRowBinding((androidx.cardview.widget.CardView) rootView, FileCheckbox,
          FileIcon, ParentFolderIcon, TextFileDate, TextFileName, TextFileSize);
    }
    // getResourceName turns the failing id into "package:id/name", for example ending in
    // "id/TextFileSize" when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
