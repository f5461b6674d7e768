/*
 * Binds the share track dialog layout. inflate builds the view tree, and bind looks up three image
 * buttons by id, wrapping them with the root in an immutable instance. All three are required, so
 * binding either yields every button or throws naming the first missing id.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogShareTrackBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton shareFacebookButton;

  @NonNull
  public final ImageButton shareMailButton;

  @NonNull
  public final ImageButton shareWhatsAppButton;

  /**
   * Private; instances come only from bind, after all three lookups succeeded.
   */
  private DialogShareTrackBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton shareFacebookButton, @NonNull ImageButton shareMailButton,
      @NonNull ImageButton shareWhatsAppButton) {
    this.rootView = rootView;
    this.shareFacebookButton = shareFacebookButton;
    this.shareMailButton = shareMailButton;
    this.shareWhatsAppButton = shareWhatsAppButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; the branch below does the attaching.
    View root = inflater.inflate(R.layout.dialog_share_track, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareTrackBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The buttons are checked in field order; the first null breaks out with id still set to it,
    // skipping the return.
    missingId: {
      id = R.id.shareFacebookButton;
      ImageButton shareFacebookButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (shareFacebookButton == null) {
        break missingId;
      }

      id = R.id.shareMailButton;
      ImageButton shareMailButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (shareMailButton == null) {
        break missingId;
      }

      id = R.id.shareWhatsAppButton;
      ImageButton shareWhatsAppButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (shareWhatsAppButton == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException for any other root type.
      return new DialogShareTrackBinding((LinearLayout) rootView, shareFacebookButton, shareMailButton,
          shareWhatsAppButton);
    }
    // Only reached through a break; the resource name makes the missing view identifiable in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
