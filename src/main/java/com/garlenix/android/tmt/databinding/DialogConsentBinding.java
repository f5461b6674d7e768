/*
 * Binds the consent dialog layout. inflate creates the view tree and passes it to bind, which
 * finds three text views by id and wraps them with the root in an immutable instance. All three
 * are required, so a returned instance always holds non-null views.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlenix.android.tmt.R;

import androidx.viewbinding.ViewBindings;

public final class DialogConsentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView consentMsg;

  @NonNull
  public final TextView privacyLink;

  @NonNull
  public final TextView tosLink;

  /**
   * Private; bind is the only way to build one.
   */
  private DialogConsentBinding(@NonNull RelativeLayout rootView, @NonNull TextView consentMsg,
      @NonNull TextView privacyLink, @NonNull TextView tosLink) {
    this.rootView = rootView;
    this.consentMsg = consentMsg;
    this.privacyLink = privacyLink;
    this.tosLink = tosLink;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater uses parent only for layout parameters; the optional
    // attach follows.
    View root = inflater.inflate(R.layout.dialog_consent, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConsentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The first lookup to return null, in the order consent_msg, privacy_link, tos_link, is the
    // one named in the exception.
    missingId: {
      id = R.id.consent_msg;
      TextView consentMsg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (consentMsg == null) {
        break missingId;
      }

      id = R.id.privacy_link;
      TextView privacyLink = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (privacyLink == null) {
        break missingId;
      }

      id = R.id.tos_link;
      TextView tosLink = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tosLink == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new DialogConsentBinding((RelativeLayout) rootView, consentMsg, privacyLink, tosLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
