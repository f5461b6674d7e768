/*
 * Screen for starting and stopping a live share, whose state lives in the share token stored by
 * TrackerStateManager rather than in the activity. refreshView reloads that token and sets every
 * control from it, so each action first saves the token and then calls refreshView. Starting uses
 * up one free share, or else one bought share (neither when a subscription is active), builds a
 * token from the chosen mode, interval and expiry, stores it and asks TrackerServiceController to
 * start sharing. Stopping stores the delete-data choice and then stops. RESULT_OK tells the caller
 * that a share was started or stopped.
 */
package com.garlenix.android.tmt.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.databinding.ActivityRttsharingBinding;
import com.garlenix.android.tmt.databinding.ContentRttsharingBinding;
import com.garlenix.android.tmt.databinding.DialogSharingTimePickerBinding;
import com.garlenix.android.tmt.databinding.RttDeletedataCheckboxBinding;
import com.garlenix.android.tmt.rtt.ShareToken;
import com.garlenix.android.tmt.service.TrackerServiceController;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;
import java.util.UUID;

/**
 * Starts or stops a live share: of the track being recorded (action RTT_ACTION_SHARE_TRACK) or
 * of the device location until a chosen time (RTT_ACTION_SHARE_LOCATION). A new share uses up a
 * free share unless shares were bought; it is started through the bound tracker service.
 */
public class RTTSharingActivity extends AppCompatActivity {
    /**
     * Compared with the launching intent's action; any other action, or none, opens a location
     * share.
     */
    public static final String ACTION_SHARE_TRACK = "com.garlenix.android.tmt.RTT_ACTION_SHARE_TRACK";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000, the default expiry of a location
     * share.
     */
    private static final long DEFAULT_DURATION = 60 * 60 * 1000;

    private ActivityRttsharingBinding mBinding;
    private ContentRttsharingBinding mContent;
    private TrackerStateManager mTrackerStateMgr;
    /**
     * Fixed for the activity's lifetime by the launching action.
     */
    private boolean mShareTrack;
    // the running share, or null
    private ShareToken mShareToken;
    // the id a new share gets
    private String mNewToken;
    /**
     * The expiry time shown on screen; while a share runs with a stored expiry, refreshView
     * overwrites it with the token's value.
     */
    private long mValidUntil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackMyTrip.checkScreen(this);
        mBinding = ActivityRttsharingBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // content_rttsharing is the include after the app bar
        mContent = ContentRttsharingBinding.bind(mBinding.rttLayout.getChildAt(1));
        setSupportActionBar(mBinding.toolbarRtt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTrackerStateMgr = new TrackerStateManager(this);
        mShareTrack = ACTION_SHARE_TRACK.equals(getIntent().getAction());
        mBinding.toolbarLayoutRtt.setTitle(getString(mShareTrack ? R.string.rtt_sharing_type_track : R.string.rtt_sharing_type_location));
        // Removes the four dashes from a random UUID and keeps the first 12 of its 32 hex digits.
        mNewToken = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // The default expiry is counted from when the screen opens, not from when sharing starts.
        mValidUntil = System.currentTimeMillis() + DEFAULT_DURATION;

        // The labels come from this array and the seconds values from rtt_sharing_interval_values
        // in startSharing, matched by position, so both arrays need the same length and order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.rtt_sharing_interval_labels, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mContent.sharingIntervalSpinner.setAdapter(adapter);
        // a track share publishes every recorded fix and ends with the recording
        mContent.rttUpdates.setVisibility(mShareTrack ? View.GONE : View.VISIBLE);
        mContent.sharingDurationConfig.setVisibility(mShareTrack ? View.GONE : View.VISIBLE);
        // shares can't be bought here
        mContent.itemGetNew.setVisibility(View.GONE);

        mContent.rttShowdurationDialog.setOnClickListener(v -> showValidUntilDialog());
        mContent.itemInfo.setOnClickListener(v -> new AlertDialog.Builder(this).setMessage(R.string.rtt_shares_info).setPositiveButton(android.R.string.ok, null).show());
        mContent.inviteLink.setOnClickListener(v -> {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(getString(R.string.rttsharing_invite), getInviteLink()));
            Toast.makeText(this, R.string.rtt_link_copied, Toast.LENGTH_SHORT).show();
        });
        mContent.share.setOnClickListener(v -> sendInvite());
        // One button both starts and stops; mShareToken, as last reloaded by refreshView, decides
        // which.
        mBinding.fabRttCtrl.setOnClickListener(v -> {
            if (mShareToken == null) {
                startSharing();
            } else {
                showStopDialog();
            }
        });
        refreshView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private String getInviteLink() {
        return getString(R.string.rtt_base_link) + mShareToken.getShareToken();
    }

    private void refreshView() {
        // Reloads the stored token on every refresh, so the screen follows the stored state; null
        // means no share is running.
        mShareToken = mTrackerStateMgr.getRttSharedToken();
        boolean sharing = mShareToken != null;
        mContent.textStareToken.setText(sharing ? mShareToken.getShareToken() : mNewToken);
        // Choices already built into the running token are locked while it runs and unlock once no
        // token is stored.
        mContent.rttShareModeBtngrp.setEnabled(!sharing);
        mContent.rttSharePrivateBtn.setEnabled(!sharing);
        mContent.rttSharePublicBtn.setEnabled(!sharing);
        mContent.sharingIntervalSpinner.setEnabled(!sharing);
        mContent.rttDeleteDataCB.setEnabled(!sharing);
        // A track share stores 0 as its expiry, so the screen keeps its own value instead of
        // showing time zero.
        if (sharing && mShareToken.getValidUntil() > 0) {
            mValidUntil = mShareToken.getValidUntil();
        }
        mContent.textValidUntil.setText(TrackMyTrip.formatDateTime(mValidUntil));
        // Shows free plus bought shares; an active subscription is not reflected in this number.
        mContent.textRemainingRealtimeShares.setText(String.valueOf(mTrackerStateMgr.getRttFreeSessions() + mTrackerStateMgr.getRttPurchasedSessions()));
        mContent.inviteButtons.setVisibility(sharing ? View.VISIBLE : View.GONE);
        mContent.textInviteCnt.setText(getString(R.string.rtt_invites_sent, sharing ? mShareToken.getInviteCnt() : 0));
        mBinding.fabRttCtrl.setImageResource(sharing ? R.drawable.ic_rt_share_off : R.drawable.ic_rt_share);
    }

    private void startSharing() {
        long free = mTrackerStateMgr.getRttFreeSessions();
        long bought = mTrackerStateMgr.getRttPurchasedSessions();
        // Blocks only when both counts are spent and no subscription is active; a subscriber with
        // both counts at zero can still start, and neither count is then reduced.
        if (free <= 0 && bought <= 0 && !mTrackerStateMgr.getRttSubscriptionStatus()) {
            Toast.makeText(this, R.string.rtt_no_free_shares, Toast.LENGTH_LONG).show();
            return;
        }
        // Free shares are used before bought ones, one per start; for example, 2 free and 5 bought
        // become 1 and 5.
        if (free > 0) {
            mTrackerStateMgr.saveRttFreeSessions(free - 1);
        } else if (bought > 0) {
            mTrackerStateMgr.saveRttPurchasedSessions(bought - 1);
        }
        // Counts every started share, including those started under a subscription.
        mTrackerStateMgr.saveRttShareCounter(mTrackerStateMgr.getRttShareCounter() + 1);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Uses the signed-in account id first, then a stored device id; an empty stored id is
        // replaced by a new random UUID, which is saved so later shares reuse it.
        String uid = user != null ? user.getUid() : mTrackerStateMgr.getUniqueUserId();
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            mTrackerStateMgr.setUniqueUserId(uid);
        }
        int[] intervals = getResources().getIntArray(R.array.rtt_sharing_interval_values);
        // The spinner position indexes the values array, whose values are seconds; for example, a
        // value of 30 becomes 30,000 ms.
        long interval = intervals[mContent.sharingIntervalSpinner.getSelectedItemPosition()] * 1000L;
        ShareToken token = new ShareToken(mNewToken, uid, mContent.rttSharePrivateBtn.isChecked(),
                mShareTrack ? ShareToken.SHARED_TYPE.Track : ShareToken.SHARED_TYPE.Location,
                mShareTrack ? 0 : mValidUntil, mShareTrack ? 0 : interval);
        token.setDeleteDataOnStop(mContent.rttDeleteDataCB.isChecked());
        // The token is saved, then the service is started, and then refreshView reloads this same
        // token and switches the screen to sharing mode.
        mTrackerStateMgr.saveRttShareToken(token);
        TrackerServiceController.startLiveSharing();
        setResult(RESULT_OK);
        refreshView();
    }

    private void showStopDialog() {
        final RttDeletedataCheckboxBinding checkbox = RttDeletedataCheckboxBinding.inflate(getLayoutInflater());
        // The checkbox starts from the choice made when sharing began.
        checkbox.rttRemoveData.setChecked(mShareToken.isDeleteDataOnStop());
        new AlertDialog.Builder(this).setTitle(R.string.rtt_stop_sharing).setView(checkbox.getRoot())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mShareToken.setDeleteDataOnStop(checkbox.rttRemoveData.isChecked());
                    // The updated token is stored before the stop call, so anything reading the
                    // stored token during the stop sees the new choice.
                    mTrackerStateMgr.saveRttShareToken(mShareToken);
                    TrackerServiceController.stopLiveSharing(true);
                    // A fresh id is made for the next share, since the stopped share's id is no
                    // longer shown.
                    mNewToken = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    setResult(RESULT_OK);
                    // The screen returns to start mode only once the stored token reads back as
                    // null.
                    refreshView();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void sendInvite() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.rtt_invite_text, getInviteLink()));
        startActivity(Intent.createChooser(intent, getString(R.string.rttsharing_send_invite)));
        // The invite count rises as soon as the chooser opens, whether or not anything is actually
        // sent.
        mShareToken.setInviteCnt(mShareToken.getInviteCnt() + 1);
        mTrackerStateMgr.saveRttShareToken(mShareToken);
        refreshView();
    }

    private void showValidUntilDialog() {
        final DialogSharingTimePickerBinding picker = DialogSharingTimePickerBinding.inflate(getLayoutInflater());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(picker.getRoot()).create();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mValidUntil);
        picker.timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        picker.timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        picker.timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        picker.sharingValidUntil.setText(TrackMyTrip.formatDateTime(mValidUntil));
        // The preview uses the same nextTime rule as OK, so it shows the exact moment that OK will
        // store.
        picker.timePicker.setOnTimeChangedListener((view, hour, minute) -> picker.sharingValidUntil.setText(TrackMyTrip.formatDateTime(nextTime(hour, minute))));
        picker.dialogButtonCancel.setOnClickListener(v -> dialog.dismiss());
        picker.dialogButtonOK.setOnClickListener(v -> {
            // Only hour and minute are chosen; nextTime places them within the next 24 hours.
            mValidUntil = nextTime(picker.timePicker.getCurrentHour(), picker.timePicker.getCurrentMinute());
            // a running location share reads its validity from the stored token on every update
            if (mShareToken != null) {
                mShareToken.setValidUntil(mValidUntil);
                mTrackerStateMgr.saveRttShareToken(mShareToken);
            }
            refreshView();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The next moment (today or tomorrow) the clock shows hour:minute.
     */
    private static long nextTime(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // getInstance supplies today's date, and only the time-of-day fields are replaced.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A time not later than now moves one day ahead. For example, picking 08:00 at 09:30 gives
        // 08:00 tomorrow, and picking the current minute also gives tomorrow, because seconds and
        // milliseconds are zeroed.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }
}
