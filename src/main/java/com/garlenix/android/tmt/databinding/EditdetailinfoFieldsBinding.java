/*
 * Binds the editdetailinfo_fields layout, whose views are inflated directly into a caller-supplied
 * parent rather than under a root of their own. inflate adds the title, description and address
 * EditTexts, the activity Spinner and four label TextViews to parent. It then binds parent, so the
 * binding's root is the parent view itself. bind searches under that root for all eight ids and
 * throws a NullPointerException naming the first one it does not find.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

public final class EditdetailinfoFieldsBinding implements ViewBinding {
  /**
   * Held as a plain View because the root is whatever container the fields were placed in, not a
   * view defined by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText editdetailsinfoItemDescription;

  @NonNull
  public final EditText editdetailsinfoItemTitle;

  @NonNull
  public final EditText editdetailsinfoPoiAddress;

  @NonNull
  public final TextView poiAddressText;

  @NonNull
  public final Spinner trackActivitySpinner;

  @NonNull
  public final TextView trackActivityText;

  @NonNull
  public final TextView trackDescriptionText;

  @NonNull
  public final TextView trackTitleText;

  private EditdetailinfoFieldsBinding(@NonNull View rootView,
      @NonNull EditText editdetailsinfoItemDescription, @NonNull EditText editdetailsinfoItemTitle,
      @NonNull EditText editdetailsinfoPoiAddress, @NonNull TextView poiAddressText,
      @NonNull Spinner trackActivitySpinner, @NonNull TextView trackActivityText,
      @NonNull TextView trackDescriptionText, @NonNull TextView trackTitleText) {
    this.rootView = rootView;
    this.editdetailsinfoItemDescription = editdetailsinfoItemDescription;
    this.editdetailsinfoItemTitle = editdetailsinfoItemTitle;
    this.editdetailsinfoPoiAddress = editdetailsinfoPoiAddress;
    this.poiAddressText = poiAddressText;
    this.trackActivitySpinner = trackActivitySpinner;
    this.trackActivityText = trackActivityText;
    this.trackDescriptionText = trackDescriptionText;
    this.trackTitleText = trackTitleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload: the layout's views need an existing container to be added
   * to, so parent is required.
   */
  @NonNull
  public static EditdetailinfoFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is not enforced at run time, and the two-argument
    // inflate below would not attach anything to a null parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the new views to parent. The view
    // it returns is ignored, since bind is given parent directly.
    inflater.inflate(R.layout.editdetailinfo_fields, parent);
    // Binding parent means the lookups search everything under it, not only the views just added.
    return bind(parent);
  }

  @NonNull
  public static EditdetailinfoFieldsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Eight lookups in a fixed order, starting with the description field. A break here leaves id
    // on the view that failed, so only the first missing id is reported.
    missingId: {
      id = R.id.editdetailsinfo_item_description;
      EditText editdetailsinfoItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (editdetailsinfoItemDescription == null) {
        break missingId;
      }

      id = R.id.editdetailsinfo_item_title;
      EditText editdetailsinfoItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (editdetailsinfoItemTitle == null) {
        break missingId;
      }

      id = R.id.editdetailsinfo_poiAddress;
      EditText editdetailsinfoPoiAddress = ViewBindings.findChildViewById(rootView, id);
      if (editdetailsinfoPoiAddress == null) {
        break missingId;
      }

      id = R.id.poiAddressText;
      TextView poiAddressText = ViewBindings.findChildViewById(rootView, id);
      if (poiAddressText == null) {
        break missingId;
      }

      id = R.id.trackActivitySpinner;
      Spinner trackActivitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (trackActivitySpinner == null) {
        break missingId;
      }

      id = R.id.trackActivityText;
      TextView trackActivityText = ViewBindings.findChildViewById(rootView, id);
      if (trackActivityText == null) {
        break missingId;
      }

      id = R.id.trackDescriptionText;
      TextView trackDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (trackDescriptionText == null) {
        break missingId;
      }

      id = R.id.trackTitleText;
      TextView trackTitleText = ViewBindings.findChildViewById(rootView, id);
      if (trackTitleText == null) {
        break missingId;
      }

      // No cast is needed because the root stays a plain View, so this path cannot fail with
      // ClassCastException.
      return new EditdetailinfoFieldsBinding(rootView, editdetailsinfoItemDescription,
          editdetailsinfoItemTitle, editdetailsinfoPoiAddress, poiAddressText, trackActivitySpinner,
          trackActivityText, trackDescriptionText, trackTitleText);
    }
    // getResourceName gives the id's package:type/entry name. For example, an absent activity
    // spinner yields a message ending in id/trackActivitySpinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
