package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.prefs.AppPreferences;
import com.garlenix.android.tmt.prefs.EditPreferences;
import com.garlenix.android.tmt.standin.drive.DriveServer;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The Drive server stand-in started for each test, a Google account on the device, and the way to Drive. */
public abstract class DriveHost {
    static final String ACCOUNT = "ann@example.com";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DriveServer server;
    TMTMainActivity main;

    @Before
    public void startServer() throws Exception {
        server = new DriveServer(tmp.newFolder("drive"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drive_root_url", server.start()).commit();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        main = Host.start().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Settings (drawer) → General → the "Connect to Drive" switch; returns the settings screen. */
    EditPreferences settingsSwitch(boolean on) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AppPreferences.GeneralPrefs.class.getName());
        EditPreferences settings = Robolectric.buildActivity(EditPreferences.class, intent).setup().get();
        Host.idle();
        SwitchPreference connect = (SwitchPreference) ((AppPreferences.GeneralPrefs) settings.getFragmentManager()
                .getFragments().get(0)).findPreference("pref_general_connect_to_drive");
        connect.setChecked(on);
        Host.idle();
        return settings;
    }

    /** Connects as the preference does: ConnectDriveActivity, the account picked in its chooser. */
    EditPreferences connect() {
        EditPreferences settings = settingsSwitch(true);
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        ConnectDriveActivity connect = Robolectric.buildActivity(ConnectDriveActivity.class, started).setup().get();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(0);
        await(connect::isFinishing);
        return settings;
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on background threads). */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Host.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Host.idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
