package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConnectDriveTest extends DriveHost {
    /** Settings → "Connect to Drive" on → account chooser → connected; off → disconnected. */
    @Test
    public void connectsAndDisconnects() {
        connect();
        TrackerStateManager state = new TrackerStateManager(main);
        File appFolder = new File(server.folder(), main.getString(R.string.app_label));
        assertTrue(new File(appFolder, main.getString(R.string.google_drive_photos_foldername)).isDirectory());
        assertTrue(state.getConnectedToDrive());
        assertEquals(ACCOUNT, state.getDriveAccount());
        assertEquals(appFolder, server.file(state.getDriveFolderId()));

        settingsSwitch("pref_general_connect_to_drive", false);
        assertFalse(state.getConnectedToDrive());
        assertEquals("", state.getDriveAccount());
    }
}
