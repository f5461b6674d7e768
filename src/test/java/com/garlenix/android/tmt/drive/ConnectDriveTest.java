/*
 * Checks connecting to Drive and disconnecting from it, driven from the settings switch with the
 * Drive host and server of the base class. The first test connects, checks the folders created on
 * the server and the account and folder id stored in the tracker state, then turns the switch off.
 * The second test starts the connect screen from the intent that the switch fires, backs out of
 * its dialog and checks the failed result.
 */
package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConnectDriveTest extends DriveHost {
    /** Settings → "Connect to Drive" on → account chooser → connected; off → disconnected. */
    @Test
    public void connectsAndDisconnects() {
        connect();
        TrackerStateManager state = new TrackerStateManager(main);
        // The app folder is named after the app label, and the photos folder must have been
        // created inside it.
        File appFolder = new File(server.folder(), main.getString(R.string.app_label));
        assertTrue(new File(appFolder, main.getString(R.string.google_drive_photos_foldername)).isDirectory());
        assertTrue(state.getConnectedToDrive());
        assertEquals(ACCOUNT, state.getDriveAccount());
        // The stored folder id must map back, through the server, to that same app folder.
        assertEquals(appFolder, server.file(state.getDriveFolderId()));

        settingsSwitch("pref_general_connect_to_drive", false);
        assertFalse(state.getConnectedToDrive());
        // Disconnecting leaves an empty account string rather than removing the value.
        assertEquals("", state.getDriveAccount());
    }

    /** Back on the account chooser: the screen closes and reports a failed connect. */
    @Test
    public void backOnTheAccountChooserClosesTheScreen() {
        // Robolectric records activities started for a result instead of running them, so the
        // connect screen is built from the recorded intent.
        Intent started = shadowOf(settingsSwitch("pref_general_connect_to_drive", true)).getNextStartedActivityForResult().intent;
        ConnectDriveActivity connect = Robolectric.buildActivity(ConnectDriveActivity.class, started).setup().get();
        // The latest dialog is the account chooser shown by the connect screen.
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idle();
        assertTrue(connect.isFinishing());
        assertEquals(ConnectDriveActivity.CONNECT_STATUS_FAILED, shadowOf(connect).getResultIntent().getIntExtra(ConnectDriveActivity.CONNECT_STATUS, 0));
    }
}
