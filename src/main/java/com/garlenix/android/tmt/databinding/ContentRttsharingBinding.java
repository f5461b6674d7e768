/*
 * Holds typed references to the controls of the content_rttsharing layout, which is rooted in a
 * NestedScrollView: invite buttons and texts, two share-mode radio buttons, a delete-data
 * checkbox, an interval spinner, and labels for remaining shares, publish rate and validity.
 * inflate turns the layout into a view tree and passes the root to bind. bind looks up all
 * twenty-six children by id in a fixed order before the private constructor stores them. A missing
 * child stops bind with a NullPointerException naming its id, so a returned binding never holds a
 * null field.
 */
package com.garlenix.android.tmt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlenix.android.tmt.R;

/**
 * The class is final and every reference is final and set once in the constructor.
 */
public final class ContentRttsharingBinding implements ViewBinding {
  /**
   * Kept private; getRoot exposes it typed as NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Four fields hold LinearLayout containers (inviteButtons, remainingShares, rttUpdates,
   * sharingDurationConfig); the others are individual buttons, texts, a spinner, a checkbox and
   * radio controls.
   */
  @NonNull
  public final LinearLayout inviteButtons;

  @NonNull
  public final Button inviteLink;

  @NonNull
  public final TextView inviteTxt;

  @NonNull
  public final Button itemGetNew;

  @NonNull
  public final ImageButton itemInfo;

  @NonNull
  public final TextView remainingRealtimeSharesTitle;

  @NonNull
  public final LinearLayout remainingShares;

  /**
   * Typed as AppCompatCheckBox rather than CheckBox, so the view at this id must be that class or
   * a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox rttDeleteDataCB;

  /**
   * The radio group and its two buttons are looked up separately by id; bind does not check that
   * the buttons sit inside the group.
   */
  @NonNull
  public final RadioGroup rttShareModeBtngrp;

  @NonNull
  public final RadioButton rttSharePrivateBtn;

  @NonNull
  public final RadioButton rttSharePublicBtn;

  @NonNull
  public final ImageButton rttShowdurationDialog;

  @NonNull
  public final LinearLayout rttUpdates;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final LinearLayout sharingDurationConfig;

  @NonNull
  public final Spinner sharingIntervalSpinner;

  @NonNull
  public final TextView textInviteCnt;

  @NonNull
  public final TextView textInviteDisclaimer;

  @NonNull
  public final TextView textLiveSharingTxt;

  @NonNull
  public final TextView textPublishRate;

  @NonNull
  public final TextView textRemainingRealtimeShares;

  @NonNull
  public final TextView textSendInvite;

  @NonNull
  public final TextView textStareToken;

  @NonNull
  public final TextView textUpdateIntervalTxt;

  @NonNull
  public final TextView textValidUntil;

  @NonNull
  public final TextView textValidUntilTxt;

  /**
   * Private so bind is the only caller. Parameters are in alphabetical order of field name, which
   * is the same order bind passes them in.
   */
  private ContentRttsharingBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout inviteButtons, @NonNull Button inviteLink, @NonNull TextView inviteTxt,
      @NonNull Button itemGetNew, @NonNull ImageButton itemInfo,
      @NonNull TextView remainingRealtimeSharesTitle, @NonNull LinearLayout remainingShares,
      @NonNull AppCompatCheckBox rttDeleteDataCB, @NonNull RadioGroup rttShareModeBtngrp,
      @NonNull RadioButton rttSharePrivateBtn, @NonNull RadioButton rttSharePublicBtn,
      @NonNull ImageButton rttShowdurationDialog, @NonNull LinearLayout rttUpdates,
      @NonNull ImageButton share, @NonNull LinearLayout sharingDurationConfig,
      @NonNull Spinner sharingIntervalSpinner, @NonNull TextView textInviteCnt,
      @NonNull TextView textInviteDisclaimer, @NonNull TextView textLiveSharingTxt,
      @NonNull TextView textPublishRate, @NonNull TextView textRemainingRealtimeShares,
      @NonNull TextView textSendInvite, @NonNull TextView textStareToken,
      @NonNull TextView textUpdateIntervalTxt, @NonNull TextView textValidUntil,
      @NonNull TextView textValidUntilTxt) {
    this.rootView = rootView;
    this.inviteButtons = inviteButtons;
    this.inviteLink = inviteLink;
    this.inviteTxt = inviteTxt;
    this.itemGetNew = itemGetNew;
    this.itemInfo = itemInfo;
    this.remainingRealtimeSharesTitle = remainingRealtimeSharesTitle;
    this.remainingShares = remainingShares;
    this.rttDeleteDataCB = rttDeleteDataCB;
    this.rttShareModeBtngrp = rttShareModeBtngrp;
    this.rttSharePrivateBtn = rttSharePrivateBtn;
    this.rttSharePublicBtn = rttSharePublicBtn;
    this.rttShowdurationDialog = rttShowdurationDialog;
    this.rttUpdates = rttUpdates;
    this.share = share;
    this.sharingDurationConfig = sharingDurationConfig;
    this.sharingIntervalSpinner = sharingIntervalSpinner;
    this.textInviteCnt = textInviteCnt;
    this.textInviteDisclaimer = textInviteDisclaimer;
    this.textLiveSharingTxt = textLiveSharingTxt;
    this.textPublishRate = textPublishRate;
    this.textRemainingRealtimeShares = textRemainingRealtimeShares;
    this.textSendInvite = textSendInvite;
    this.textStareToken = textStareToken;
    this.textUpdateIntervalTxt = textUpdateIntervalTxt;
    this.textValidUntil = textValidUntil;
    this.textValidUntilTxt = textValidUntilTxt;
  }

  /**
   * Narrows the ViewBinding return type from View to NestedScrollView.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the scroll view gets no layout params from a parent and is not
   * attached.
   */
  @NonNull
  public static ContentRttsharingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRttsharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the scroll view itself; a non-null parent still supplies its
    // layout params, and attaching follows by hand.
    View root = inflater.inflate(R.layout.content_rttsharing, parent, false);
    // attachToParent true needs a non-null parent, because parent.addView is then called directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRttsharingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out to the error path after the block; the return is reached only
    // when all twenty-six lookups succeed. The first missing id in this order is the one reported,
    // so with several ids missing, fixing one may reveal the next.
    missingId: {
      id = R.id.inviteButtons;
      // findChildViewById is generic, so each assignment casts the found view; a view of another
      // class at an id throws ClassCastException rather than taking the missing-id path.
      LinearLayout inviteButtons = ViewBindings.findChildViewById(rootView, id);
      if (inviteButtons == null) {
        break missingId;
      }

      id = R.id.inviteLink;
      Button inviteLink = ViewBindings.findChildViewById(rootView, id);
      if (inviteLink == null) {
        break missingId;
      }

      id = R.id.inviteTxt;
      TextView inviteTxt = ViewBindings.findChildViewById(rootView, id);
      if (inviteTxt == null) {
        break missingId;
      }

      id = R.id.itemGetNew;
      Button itemGetNew = ViewBindings.findChildViewById(rootView, id);
      if (itemGetNew == null) {
        break missingId;
      }

      id = R.id.itemInfo;
      ImageButton itemInfo = ViewBindings.findChildViewById(rootView, id);
      if (itemInfo == null) {
        break missingId;
      }

      id = R.id.remaining_realtime_shares_title;
      TextView remainingRealtimeSharesTitle = ViewBindings.findChildViewById(rootView, id);
      if (remainingRealtimeSharesTitle == null) {
        break missingId;
      }

      id = R.id.remainingShares;
      LinearLayout remainingShares = ViewBindings.findChildViewById(rootView, id);
      if (remainingShares == null) {
        break missingId;
      }

      // Ids map to field names in camel case, e.g. rtt_delete_dataCB to rttDeleteDataCB and
      // text_live_sharingTxt to textLiveSharingTxt; ids already in camel case, such as
      // textStareToken, keep their spelling.
      id = R.id.rtt_delete_dataCB;
      AppCompatCheckBox rttDeleteDataCB = ViewBindings.findChildViewById(rootView, id);
      if (rttDeleteDataCB == null) {
        break missingId;
      }

      id = R.id.rtt_share_mode_btngrp;
      RadioGroup rttShareModeBtngrp = ViewBindings.findChildViewById(rootView, id);
      if (rttShareModeBtngrp == null) {
        break missingId;
      }

      id = R.id.rtt_share_private_btn;
      RadioButton rttSharePrivateBtn = ViewBindings.findChildViewById(rootView, id);
      if (rttSharePrivateBtn == null) {
        break missingId;
      }

      id = R.id.rtt_share_public_btn;
      RadioButton rttSharePublicBtn = ViewBindings.findChildViewById(rootView, id);
      if (rttSharePublicBtn == null) {
        break missingId;
      }

      id = R.id.rtt_showduration_dialog;
      ImageButton rttShowdurationDialog = ViewBindings.findChildViewById(rootView, id);
      if (rttShowdurationDialog == null) {
        break missingId;
      }

      id = R.id.rttUpdates;
      LinearLayout rttUpdates = ViewBindings.findChildViewById(rootView, id);
      if (rttUpdates == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.sharing_duration_config;
      LinearLayout sharingDurationConfig = ViewBindings.findChildViewById(rootView, id);
      if (sharingDurationConfig == null) {
        break missingId;
      }

      id = R.id.sharing_interval_spinner;
      Spinner sharingIntervalSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sharingIntervalSpinner == null) {
        break missingId;
      }

      id = R.id.textInviteCnt;
      TextView textInviteCnt = ViewBindings.findChildViewById(rootView, id);
      if (textInviteCnt == null) {
        break missingId;
      }

      id = R.id.textInviteDisclaimer;
      TextView textInviteDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (textInviteDisclaimer == null) {
        break missingId;
      }

      id = R.id.text_live_sharingTxt;
      TextView textLiveSharingTxt = ViewBindings.findChildViewById(rootView, id);
      if (textLiveSharingTxt == null) {
        break missingId;
      }

      id = R.id.textPublishRate;
      TextView textPublishRate = ViewBindings.findChildViewById(rootView, id);
      if (textPublishRate == null) {
        break missingId;
      }

      id = R.id.text_remaining_realtime_shares;
      TextView textRemainingRealtimeShares = ViewBindings.findChildViewById(rootView, id);
      if (textRemainingRealtimeShares == null) {
        break missingId;
      }

      id = R.id.textSendInvite;
      TextView textSendInvite = ViewBindings.findChildViewById(rootView, id);
      if (textSendInvite == null) {
        break missingId;
      }

      id = R.id.textStareToken;
      TextView textStareToken = ViewBindings.findChildViewById(rootView, id);
      if (textStareToken == null) {
        break missingId;
      }

      id = R.id.textUpdateIntervalTxt;
      TextView textUpdateIntervalTxt = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateIntervalTxt == null) {
        break missingId;
      }

      id = R.id.textValidUntil;
      TextView textValidUntil = ViewBindings.findChildViewById(rootView, id);
      if (textValidUntil == null) {
        break missingId;
      }

      id = R.id.textValidUntilTxt;
      TextView textValidUntilTxt = ViewBindings.findChildViewById(rootView, id);
      if (textValidUntilTxt == null) {
        break missingId;
      }

      // The root is cast, not looked up, and the cast runs after every lookup, so a missing child
      // is reported before a wrong root type. Most neighbouring arguments are TextViews, so a
      // swapped pair would still compile; keep this order matching the constructor.
      return new ContentRttsharingBinding((NestedScrollView) rootView, inviteButtons, inviteLink,
          inviteTxt, itemGetNew, itemInfo, remainingRealtimeSharesTitle, remainingShares,
          rttDeleteDataCB, rttShareModeBtngrp, rttSharePrivateBtn, rttSharePublicBtn,
          rttShowdurationDialog, rttUpdates, share, sharingDurationConfig, sharingIntervalSpinner,
          textInviteCnt, textInviteDisclaimer, textLiveSharingTxt, textPublishRate,
          textRemainingRealtimeShares, textSendInvite, textStareToken, textUpdateIntervalTxt,
          textValidUntil, textValidUntilTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, e.g. com.garlenix.android.tmt:id/inviteButtons
    // when the first lookup fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
