/*
 * Main activity that sets up the drawer, toolbar and permission checker, then swaps fragments into
 * content_frame as drawer items are chosen, keeping one TrackerFragment instance. On first
 * creation it shows the tracker and counts a session. Every creation asks TrackerServiceController
 * to start the tracker service, and only a finishing destroy tears it down. Sign-in goes through
 * the GET_ACCOUNTS permission check, whose callback picks a Google account, signs in, and
 * refreshes the drawer header and the tracker. It also logs live-share results from
 * RTTSharingActivity to analytics and opens or deletes entries of the live-share list.
 */
package com.garlenix.android.tmt.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.analytics.FirebaseAnalyticsControl;
import com.garlenix.android.tmt.apapter.RttTrackRecyclerViewAdapter;
import com.garlenix.android.tmt.apapter.RttTracksContent;
import com.garlenix.android.tmt.api.IPermissionCheckCallback;
import com.garlenix.android.tmt.billing.PurchaseChecker;
import com.garlenix.android.tmt.databinding.ActivityTmtmainBinding;
import com.garlenix.android.tmt.databinding.NavHeaderBinding;
import com.garlenix.android.tmt.fragment.POIsFragment;
import com.garlenix.android.tmt.fragment.RttTracksFragment;
import com.garlenix.android.tmt.fragment.TrackerFragment;
import com.garlenix.android.tmt.fragment.TracksFragment;
import com.garlenix.android.tmt.prefs.EditPreferences;
import com.garlenix.android.tmt.rtt.RealTimeSharer;
import com.garlenix.android.tmt.rtt.ShareToken;
import com.garlenix.android.tmt.service.TrackerServiceController;
import com.garlenix.android.tmt.utils.PermissionChecker;

/**
 * The start: hosts the tracker and, through the drawer, the track, POI and live-share lists in
 * content_frame; starts and binds the tracker service; signs in and out in the drawer header.
 */
public class TMTMainActivity extends AppCompatActivity implements RttTracksFragment.OnListFragmentInteractionListener, IPermissionCheckCallback {
    private static final String LOGTAG = "TMTMainActivity";

    /**
     * The request and operation codes given to PermissionChecker; permissionCheckCallback acts
     * only when both come back matching.
     */
    private static final int REQUEST_GET_ACCOUNTS = 600;
    private static final int OPERATION_CODE_SIGN_IN = 1;

    private ActivityTmtmainBinding binding;
    private NavHeaderBinding mNavHeader;
    private Toolbar mToolbar;
    private View mAppBar;
    private PermissionChecker mPermissionChecker;
    /**
     * The same instance is shown on every drawer visit to the tracker, while the other screens are
     * created new each time.
     */
    private TrackerFragment mTrackerFragment;

    private FirebaseAuth mAuth;
    private FirebaseRemoteConfig mRemoteConfig;

    public View getAppBar() {
        return mAppBar;
    }

    public PermissionChecker getPermissionChecker() {
        return mPermissionChecker;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackMyTrip.checkScreen(this);

        binding = ActivityTmtmainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mToolbar = binding.toolbarTmtmain.toolbarTmt;
        setSupportActionBar(mToolbar);
        mAppBar = binding.toolbarTmtmain.tmtAppBar;
        // the tracker brings its own buttons
        binding.toolbarTmtmain.fab.setVisibility(View.GONE);

        mPermissionChecker = new PermissionChecker(this);
        mAuth = FirebaseAuth.getInstance();
        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        binding.drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navView = binding.navView.navView;
        navView.inflateMenu(R.menu.drawer_tmtmain);
        navView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
        // The header is the NavigationView's first header view; binding it gives access to the
        // sign-in button and the user fields.
        mNavHeader = NavHeaderBinding.bind(navView.getHeaderView(0));
        mNavHeader.userSignInOut.setOnClickListener(v -> onSignInOutPressed());
        updateNavHeader();

        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // After a recreation, the system has already restored the fragment in content_frame, and
        // reusing it keeps the drawer's tracker entry pointing at the shown instance instead of a
        // second copy.
        mTrackerFragment = current instanceof TrackerFragment ? (TrackerFragment) current : new TrackerFragment();
        // Runs only on first creation; after a recreation the restored fragment is already in
        // place, and the session counter does not rise again.
        if (savedInstanceState == null) {
            showFragment(mTrackerFragment);

            TrackerStateManager trackerStateMgr = new TrackerStateManager(this);
            trackerStateMgr.setSessionCounter(trackerStateMgr.getSessionCounter() + 1);
        }

        // decides whether ads are shown
        new PurchaseChecker(this).listen();

        // Called on every creation, including recreations after a configuration change.
        TrackerServiceController.getInstance().startTrackerService(this);
    }

    @Override
    protected void onDestroy() {
        // Only a real finish destroys the service; a destroy caused by a configuration change
        // leaves it running for the recreated activity.
        if (isFinishing()) {
            TrackerServiceController.getInstance().destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tmtmain, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Then quitAppCheck decides whether to finish, which
        // reaches the service teardown in onDestroy, or only to move the task to the background.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (mTrackerFragment.quitAppCheck()) {
            super.onBackPressed();
        } else {
            // a recording goes on in the background
            moveTaskToBack(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to PermissionChecker, which made the request.
        mPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Besides the fragments' requests, this gets the answers of RTTSharingActivity, which the
     * tracker starts from here: 500 for a track share, 501 for a location share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other results are ignored; RTTSharingActivity returns RESULT_OK for both a start and a
        // stop.
        if ((requestCode == 500 || requestCode == 501) && resultCode == RESULT_OK) {
            // The token is null when the share was stopped, and then nothing is logged.
            ShareToken token = new TrackerStateManager(this).getRttSharedToken();
            if (requestCode == 500) {
                FirebaseAnalyticsControl.getInstance(this).logRealTimeTrackingTrack(token);
            } else {
                FirebaseAnalyticsControl.getInstance(this).logRealTimeTrackingLocation(token);
            }
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The tracker reuses the kept instance, while each list screen is a new fragment on every
        // visit.
        if (id == R.id.drawer_tracker) {
            showFragment(mTrackerFragment);
        } else if (id == R.id.drawer_tracks) {
            showFragment(new TracksFragment());
        } else if (id == R.id.drawer_pois) {
            showFragment(new POIsFragment());
        } else if (id == R.id.drawer_rtt_tracks) {
            showFragment(RttTracksFragment.newInstance(1));
        } else if (id == R.id.drawer_settings) {
            // Settings opens a separate activity instead of replacing content_frame.
            startActivity(new Intent(this, EditPreferences.class));
        }
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        // settings is no screen of the drawer, so it is not marked
        return id != R.id.drawer_settings;
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in content_frame, and no back-stack entry is added,
        // so Back never returns to an earlier drawer screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    // RttTracksFragment.OnListFragmentInteractionListener

    @Override
    public void onListFragmentInteraction(RttTracksContent.RttTrackItem item) {
        Intent intent = new Intent(this, MapsActivity.class);
        // The chosen entry's share token goes to MapsActivity under this extra key.
        intent.putExtra("com.garlenix.android.tmt.SHARE_TOKEN", item.shareToken);
        startActivity(intent);
    }

    @Override
    public void onListFragmentDeleteItem(RttTracksContent.RttTrackItem item, RttTrackRecyclerViewAdapter.OnListFragmentInteractionResultCallback resultCallback) {
        RealTimeSharer.getInstance(this).deleteSharing(item.shareToken);
        // The adapter callback runs right after deleteSharing returns, with no success check in
        // between.
        resultCallback.onItemDeleted(item);
    }

    // Sign-in and sign-out in the drawer header

    /**
     * The sign-in button is there only when remote config enables sign-in.
     */
    private void updateNavHeader() {
        FirebaseUser user = mAuth.getCurrentUser();

        mNavHeader.userSignInOut.setVisibility(
                mRemoteConfig.getBoolean(getString(R.string.app_rc_enable_signin)) ? View.VISIBLE : View.GONE);
        // The button text follows the signed-in state even while the button is hidden.
        mNavHeader.userSignInOut.setText(user != null ? R.string.nav_header_sign_out : R.string.nav_header_sign_in);
        if (user != null) {
            // The shown name is the part of the email address before the first '@'.
            mNavHeader.userName.setText(user.getEmail().split("@")[0]);
            mNavHeader.userEmail.setText(user.getEmail());
        } else {
            mNavHeader.userName.setText(R.string.nav_header_not_signed_in);
            mNavHeader.userEmail.setText(null);
        }
    }

    private void onSignInOutPressed() {
        if (mAuth.getCurrentUser() != null) {
            // Sign-out happens at once, while sign-in first goes through the permission check
            // below.
            mAuth.signOut();
            FirebaseAnalyticsControl.getInstance(this).logSignedOut();
            updateNavHeader();
            // stops a running live share
            mTrackerFragment.refreshViewOnSignOut();
        } else {
            // The outcome arrives in permissionCheckCallback, matched there by these request and
            // operation codes.
            mPermissionChecker.executeOperationWithPermissionCheck(Manifest.permission.GET_ACCOUNTS,
                    REQUEST_GET_ACCOUNTS, OPERATION_CODE_SIGN_IN, R.string.permission_get_accounts_sign_in, this);
        }
    }

    /**
     * Signs in with the Google account of the device, or the one chosen when there are several.
     */
    @Override
    public void permissionCheckCallback(int requestCode, int operationCode, boolean granted) {
        // A refused permission or any other code does nothing here.
        if (requestCode == REQUEST_GET_ACCOUNTS && operationCode == OPERATION_CODE_SIGN_IN && granted) {
            // Only accounts of type com.google are offered.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            final String[] names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                names[i] = accounts[i].name;
            }

            // With no account a toast appears; with one, sign-in starts without asking; with
            // several, a list opens and the tapped name is used.
            if (names.length == 0) {
                Toast.makeText(this, R.string.sign_in_no_account, Toast.LENGTH_LONG).show();
            } else if (names.length == 1) {
                signIn(names[0]);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.sign_in_choose_account)
                        .setItems(names, (dialog, which) -> signIn(names[which]))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }

    private void signIn(String accountName) {
        mAuth.signInWithEmail(accountName);
        FirebaseAnalyticsControl.getInstance(this).logSignedIn();
        // updateNavHeader reads getCurrentUser, so the header shows whatever sign-in state is
        // current right after the call.
        updateNavHeader();
        // the tracker's views exist only while it is shown
        if (mTrackerFragment.isAdded()) {
            mTrackerFragment.refreshViewOnSignIn();
        }
    }
}
