/*
 * An abstract JUnit base class for Robolectric tests of the Google Drive features. Before each
 * test it starts a local Drive server in a temporary folder and stores its URL under the
 * drive_root_url preference. It also adds a Google account, grants GET_ACCOUNTS, mounts external
 * storage, installs a MIME table for the export types and starts the main activity. Subclasses
 * then drive the real screens through the helpers: open the drawer, flip a General switch, connect
 * to Drive, store a track, open the tracks list, tap a menu item and wait for background work.
 * After each test the server is stopped.
 */
package com.garlenix.android.tmt.drive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Drive server stand-in started for each test, a Google account on the device, and the way to Drive. */
public abstract class DriveHost {
    /**
     * The only account this setup adds. connect() picks row 0 of the account chooser.
     */
    static final String ACCOUNT = "ann@example.com";

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so the
     * server's files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Tests read the server's folder to check uploads, or change it to stage downloads.
     */
    DriveServer server;
    /**
     * Started at the end of startServer(), after the preference, account, storage and MIME setup,
     * so the activity sees all of them.
     */
    TMTMainActivity main;

    @Before
    public void startServer() throws Exception {
        // server.folder() later resolves to this "drive" folder, so tests can read and write Drive
        // files as plain files.
        server = new DriveServer(tmp.newFolder("drive"));
        // commit() writes synchronously, so the URL is stored before the main activity starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drive_root_url", server.start()).commit();
        // The account type "com.google" is what makes it show up as a Google account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's MediaStore refuses the Downloads copy of an export whose MIME type its table lacks
        // (application/gpx+xml); a device stores it. A table with the export types:
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        // Each pair is an extension and its MIME type: the track export formats, plus jpg for POI
        // photos.
        String[][] types = {{"gpx", "application/gpx+xml"}, {"kml", "application/vnd.google-earth.kml+xml"},
                {"kmz", "application/vnd.google-earth.kmz"}, {"csv", "text/csv"}, {"jpg", "image/jpeg"}};
        for (String[] t : types) {
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(t[0], t[1]);
        }
        // Host.start() returns the controller, and get() gives the running main activity.
        main = Host.start().get();
    }

    @After
    public void stopServer() {
        // Stops the server even when the test failed, because @After always runs.
        server.stop();
    }

    /** Picks an item of the main screen's drawer. */
    void drawer(int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Runs the main looper's pending work, such as the fragment switch the drawer item
        // triggers, before the caller looks at the screen.
        Host.idle();
    }

    /** Settings (drawer) → General → the switch of {@code key}; returns the settings screen. */
    EditPreferences settingsSwitch(String key, boolean on) {
        // The drawer starts the settings activity only as an intent. The shadow hands that intent
        // over, and the activity is built below.
        drawer(R.id.drawer_settings);
        // EXTRA_SHOW_FRAGMENT opens the General page directly, without going through the headers
        // list.
        Intent intent = shadowOf(main).getNextStartedActivity()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AppPreferences.GeneralPrefs.class.getName());
        // The returned settings activity is what connect() reads the next started-for-result
        // activity from.
        EditPreferences settings = Robolectric.buildActivity(EditPreferences.class, intent).setup().get();
        Host.idle();
        // Assumes the first attached fragment is the GeneralPrefs page opened by the extra.
        SwitchPreference connect = (SwitchPreference) ((AppPreferences.GeneralPrefs) settings.getFragmentManager()
                .getFragments().get(0)).findPreference(key);
        connect.setChecked(on);
        Host.idle();
        return settings;
    }

    /** Connects as the preference does: ConnectDriveActivity, the account picked in its chooser. */
    void connect() {
        // Turning the connect switch on starts ConnectDriveActivity for a result. Its intent is
        // taken here and the activity is run by hand.
        Intent started = shadowOf(settingsSwitch("pref_general_connect_to_drive", true)).getNextStartedActivityForResult().intent;
        ConnectDriveActivity connect = Robolectric.buildActivity(ConnectDriveActivity.class, started).setup().get();
        // The chooser is the latest dialog shown once ConnectDriveActivity is set up. Clicking row
        // 0 picks the account added in startServer().
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(0);
        // Returns only once ConnectDriveActivity finishes itself, so the connection work is done
        // before the caller goes on.
        await(connect::isFinishing);
    }

    /** A track of a few fixes, stored through the model classes. */
    long storeTrack(String title) {
        // The track is stored first to get its id, then rebuilt from storage by that id before
        // recording starts.
        Track track = new Track(main);
        track.setTitle(title);
        // A fixed creation time keeps file names and timestamps the same on every run.
        track.setCreatedAt(1_600_000_000_000L);
        long id = Track.store(track, main).getId();
        track = Track.build(id, main);
        track.trackingStarted(false);
        // Five fixes, 0.001° apart in latitude and longitude and 10 s apart. Altitudes run from
        // 500 to 504, and the fifth fix lies at 48.004, 11.004 at the creation time plus 40 s.
        for (int i = 0; i < 5; i++) {
            Location l = new Location("gps");
            l.setLatitude(48.0 + i * 0.001);
            l.setLongitude(11.0 + i * 0.001);
            l.setAltitude(500 + i);
            l.setTime(1_600_000_000_000L + i * 10_000L);
            track.addTrackLocation(new TrackerLocation(l, id));
        }
        // Saves the added locations to storage.
        track.update();
        return id;
    }

    /** Drawer → Tracks; returns the list once its rows are laid out. */
    RecyclerView showTracks() {
        drawer(R.id.drawer_tracks);
        RecyclerView list = main.findViewById(R.id.tracks_list);
        // Ready once the adapter is attached and either the list is empty or row 0 has a view
        // holder. Without the empty case, a test with no tracks would wait until it times out.
        await(() -> list.getAdapter() != null
                && (list.getAdapter().getItemCount() == 0 || list.findViewHolderForAdapterPosition(0) != null));
        return list;
    }

    /** Picks the item of the action mode (or any menu) the activity shows. */
    static void clickMenuItem(Activity activity, int itemId) {
        // Moves the main looper's clock on by one second, so delayed work posted for showing the
        // menu has run before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActionMenuView menu = find(activity.getWindow().getDecorView(), itemId);
        // Fails with a message instead of a NullPointerException when no visible menu holds the
        // item.
        assertTrue("no menu shows the item", menu != null);
        menu.getMenu().performIdentifierAction(itemId, 0);
        Host.idle();
    }

    /**
     * Depth-first search of the view tree. Returns the first shown ActionMenuView whose menu
     * contains the item, or null. Hidden menus are skipped, so an item that exists only in a
     * closed menu is not found.
     */
    private static ActionMenuView find(View v, int itemId) {
        if (v instanceof ActionMenuView && v.isShown() && ((ActionMenuView) v).getMenu().findItem(itemId) != null) {
            return (ActionMenuView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMenuView found = find(((ViewGroup) v).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on background threads). */
    static void await(BooleanSupplier done) {
        // Delegates to Host.await, which idles the main looper until the condition holds.
        Host.await(done);
    }
}
