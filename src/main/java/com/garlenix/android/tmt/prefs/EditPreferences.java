/*
 * PreferenceActivity that hosts the app's preference headers and fragments and hands almost every
 * decision to the IPreferences provider from AppRegistry. The provider is fetched in the
 * constructor, gets a reference to this activity, and decides which headers load and which
 * fragments may open. onCreate puts a toolbar with a back arrow above the preference list and
 * passes it to the provider. On each resume the provider receives the default SharedPreferences.
 * Activity results and preference button clicks go to the provider before any default handling.
 */
package com.garlenix.android.tmt.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.android.tmt.AppRegistry;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.api.IPreferences;
import com.garlenix.android.tmt.exception.FrameWorkException;

import java.util.List;

@SuppressWarnings("deprecation")
public class EditPreferences extends PreferenceActivity {
    private static final String LOGTAG = EditPreferences.class.getSimpleName();
    /**
     * Stays null if the AppRegistry lookup fails; header loading, fragment checks and toolbar
     * setup then only log an error.
     */
    private IPreferences mPreferenceProvider;
    private FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener;

    /**
     * Fetched here rather than in onCreate because PreferenceActivity.onCreate calls
     * onBuildHeaders, which already needs the provider.
     */
    public EditPreferences() {
        try {
            mPreferenceProvider = AppRegistry.getAppContext().getPrefProvider();
            if (mPreferenceProvider != null) mPreferenceProvider.setActivity(this);
        } catch (FrameWorkException e) {
            android.util.Log.e(LOGTAG, "Framework exception detected. Couln'd get the app context");
            e.printStackTrace();
        }
    }

    /**
     * Only fragments the provider approves may be instantiated; without a provider every fragment
     * is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (mPreferenceProvider != null) {
            return mPreferenceProvider.isValidPrefFragment(fragmentName);
        } else {
            android.util.Log.e(LOGTAG, "preference handler not set by application");
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The provider returns true when it has handled the result; otherwise the default handling
        // runs.
        if (!mPreferenceProvider.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Closes the activity in one step instead of the default back handling of
        // PreferenceActivity.
        finish();
    }

    @Override
    @Deprecated
    public void onBuildHeaders(List<Header> target) {
        if (mPreferenceProvider != null) {
            loadHeadersFromResource(mPreferenceProvider.getPrefHeadersId(), target);
        } else {
            android.util.Log.e(LOGTAG, "preference handler not set by application");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyPreferenceTheme_DarkText);
        int toolbarId = R.layout.toolbar;
        if (mPreferenceProvider != null) {
            // setPadding takes pixels, so these values do not scale with screen density.
            int listPaddingLeft = 40;
            int listPaddingTop = 10;
            int listPaddingRight = 20;
            int listPaddingBottom = 10;
            View prefList = findViewById(android.R.id.list);
            if (prefList != null) {
                prefList.setPadding(listPaddingLeft, listPaddingTop, listPaddingRight, listPaddingBottom);
            }
            // Climbs three parents from the framework's list view to reach its LinearLayout
            // container; the cast relies on that exact hierarchy.
            LinearLayout liner = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(toolbarId, liner, false);
            bar.setTitle(getApplicationContext().getResources().getString(R.string.prefs));
            bar.setTitleTextColor(getApplicationContext().getResources().getColor(R.color.white));
            bar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            // Index 0 puts the toolbar above the children already in the container.
            liner.addView(bar, 0); // insert at top
            bar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (mPreferenceProvider != null) mPreferenceProvider.setToolbar(bar);
        } else {
            android.util.Log.e(LOGTAG, "preference handler not set by application");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(mPrefsChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the item still reaches the superclass, and its result is
        // returned.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has the public (View) signature that an android:onClick attribute requires; the click goes
     * straight to the provider.
     */
    public void onPrefButtonClick(View view) {
        mPreferenceProvider.onPrefButtonClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the provider sees the current values again after returning from
        // another screen.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferenceProvider.initSharedPreferences(prefs);
    }
}
