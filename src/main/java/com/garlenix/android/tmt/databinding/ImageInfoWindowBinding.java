/*
 * Binds the image_info_window layout: a RelativeLayout root with four TextViews (address,
 * clickText, description, title) and a badge ImageView. Both inflate overloads reach bind. bind
 * resolves the five children by id in field order and throws a NullPointerException naming the
 * first one absent. Otherwise it wraps them with the root in a new instance.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class ImageInfoWindowBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView clickText;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private ImageInfoWindowBinding(@NonNull RelativeLayout rootView, @NonNull TextView address,
      @NonNull ImageView badge, @NonNull TextView clickText, @NonNull TextView description,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.address = address;
    this.badge = badge;
    this.clickText = clickText;
    this.description = description;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root keeps no parent layout params and is left detached.
   */
  @NonNull
  public static ImageInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is never attached during inflation; when attachToParent is true it is added to parent
   * afterwards, so parent must then be non-null.
   */
  @NonNull
  public static ImageInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageInfoWindowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups follow field order from address to title. If badge and title are both missing, only
    // badge is reported.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.clickText;
      TextView clickText = ViewBindings.findChildViewById(rootView, id);
      if (clickText == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast runs only after all five children are found, so a wrong root type throws
      // ClassCastException instead of the missing-view error.
      return new ImageInfoWindowBinding((RelativeLayout) rootView, address, badge, clickText,
          description, title);
    }
    // Only a break reaches this point, with id left at the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
