/*
 * Runs the share flow end to end. A track with ten fixes is stored, the main screen's drawer opens
 * the track or POI list, and the intent started by the first row is used to build DetailsActivity
 * by hand. Its tab 1 is then selected and a channel is chosen from the toolbar share item's
 * dialog. Each test takes the intent the activity started for a result and reads the attached URIs
 * back through the content resolver to check what the files contain. Background work is awaited by
 * polling with Host.idle() and short sleeps. The nested FacebookApp registers an activity and a
 * version provider with the shadow package manager so the Facebook SDK finds an app to dispatch
 * to.
 */
package com.garlenix.android.tmt.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.DetailsActivity;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Sharing a track or a POI from its details screen, reached through the main screen's drawer and lists. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The prefix every shared image must start with. read() decodes as ISO-8859-1, which maps each
     * byte to the char of the same value, so startsWith compares raw bytes.
     */
    private static final String JPEG = "\u00FF\u00D8\u00FF";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A device: storage mounted, and a MediaStore that takes the GPX copy (the host's refuses a MIME type its map
     * lacks). A new process: FileProvider's static cache holds no folders of a previous test.
     */
    @Before
    public void device() {
        Host.device();
    }

    private long storeTrack() {
        // Stores an empty track and then reloads it by id before each change, so every step works
        // on the persisted record. The method returns that id.
        long id = Track.store(new Track(ctx), ctx).getId();
        Track track = Track.build(id, ctx);
        track.setTitle("Hill run");
        track.trackingStarted(false);
        track.update();
        // Ten fixes, 0.001 degrees apart in latitude and longitude and 10 s apart. Each step is
        // about 111 m north by 74 m east at 48 degrees, roughly 134 m, so nine steps give the 1.21
        // km the mail text is checked for.
        for (int i = 0; i < 10; i++) {
            Location l = new Location("gps");
            l.setLatitude(48.0 + i * 0.001);
            l.setLongitude(11.0 + i * 0.001);
            l.setAltitude(500 + 5 * i);
            l.setSpeed(3);
            l.setTime(1_600_000_000_000L + i * 10_000L);
            Track.build(id, ctx).addTrackLocation(new TrackerLocation(l, id));
        }
        // Loads a fresh copy after the fixes were added, so stopping and saving act on the stored
        // state.
        Track done = Track.build(id, ctx);
        done.trackingStopped();
        done.update();
        return id;
    }

    /**
     * Polls up to 300 times, each time idling the main looper and then sleeping 20 ms, about six
     * seconds in all. It returns the first non-null value and otherwise fails with "timed out". A
     * supplier signals "not yet" by returning null, so null can never be a real answer.
     */
    private static <T> T await(Supplier<T> s) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Host.idle();
            T v = s.get();
            if (v != null) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The drawer opens the list; its first row opens the details screen, which loads its data; then its map tab. */
    private DetailsActivity details(int drawerItem, int list) throws InterruptedException {
        // Starts the main activity through Host.start(), then drives its drawer menu to the given
        // item.
        TMTMainActivity main = Host.start().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        Host.idle();
        ((RecyclerView) main.findViewById(list)).getChildAt(0).performClick();
        // Robolectric records started activities instead of launching them, so the details intent
        // is taken from the shadow and the activity is built from it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // The track or POI loads off the main thread; the lambda returns d only once one of them
        // is set, and the tab switch needs that data.
        await(() -> d.getTrack() != null || d.getPOI() != null ? d : null);
        ((TabLayout) d.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Lets the tab change and the toolbar menu update run before share() looks for the share
        // item.
        Host.idle();
        return d;
    }

    private DetailsActivity trackDetails() throws InterruptedException {
        storeTrack();
        return details(R.id.drawer_tracks, R.id.tracks_list);
    }

    private DetailsActivity poiDetails() throws InterruptedException {
        // The track is stored first so the waypoint at 48.2, 11.3 has a track id to belong to.
        // That one waypoint is the first row of the POI list.
        long id = storeTrack();
        Location l = new Location("gps");
        l.setLatitude(48.2);
        l.setLongitude(11.3);
        Track.build(id, ctx).addWaypoint(new WayPoint(ctx, l, id));
        return details(R.id.drawer_pois, R.id.poi_list);
    }

    /** The map tab's share item, shown in the toolbar, opens the dialog of share channels; one is chosen. */
    private static void share(DetailsActivity d, int channel) {
        assertTrue(((Toolbar) d.findViewById(R.id.extended_toolbar)).getMenu().findItem(R.id.menu_share).isVisible());
        shadowOf(d).clickMenuItem(R.id.menu_share);
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(channel).performClick();
        Host.idle();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an AlertDialog or the cast
     * fails.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static CharSequence alertTitle() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle();
    }

    private static Intent started(DetailsActivity d) throws InterruptedException {
        // getNextStartedActivityForResult consumes each entry, so plain starts recorded with
        // requestCode -1 are dropped and polling goes on until a start for a result shows up.
        return await(() -> {
            IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
            return r != null && r.requestCode != -1 ? r.intent : null;
        });
    }

    /**
     * Reads the whole stream in one go; ISO-8859-1 keeps the bytes one to one as chars.
     */
    private String read(Uri uri) throws Exception {
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    /**
     * Builds authority plus path, then sorts and space-joins the results, so the EXTRA_STREAM
     * order does not matter to the regex. "chart" sorts before "map", which sorts before "shared".
     */
    private static String paths(List<Uri> uris) {
        return uris.stream().map(u -> u.getAuthority() + u.getPath()).sorted().collect(Collectors.joining(" "));
    }

    @Test
    public void mailsTrackWithMapChartAndFile() throws Exception {
        DetailsActivity d = trackDetails();
        share(d, R.id.shareMailButton);
        ok(); // the track file: GPX
        // The started intent wraps the mail intent under EXTRA_INTENT.
        Intent mail = started(d).getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_SEND_MULTIPLE + " text/html", mail.getAction() + " " + mail.getType());
        assertEquals(d.getString(R.string.share_mail_subject_track), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains(d.getString(R.string.label_track_distance) + ": 1.21 km"));
        List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String provider = "com.garlenix.android.tmt.fileprovider/app_files/";
        // Expects exactly three streams: a chart image, a map image, and a GPX file whose name
        // begins with the title, its space turned into an underscore ("Hill run" gives Hill_run_).
        assertTrue(paths(streams), paths(streams).matches(provider + "screenshots/chart\\S*\\.jpeg "
                + provider + "screenshots/map_\\S*\\.jpeg " + provider + "shared/Hill_run_\\S*\\.gpx"));
        for (Uri u : streams) {
            String content = read(u);
            // A GPX file must contain track points; every other stream must begin with the image
            // prefix.
            assertTrue(u.toString(), u.getPath().endsWith(".gpx") ? content.contains("<trkpt") : content.startsWith(JPEG));
        }
    }

    @Test
    public void mailsPoiWithMap() throws Exception {
        DetailsActivity d = poiDetails();
        share(d, R.id.shareMailButton);
        // Unlike the track, a POI has no file-type prompt, so the send is started right after the
        // channel is chosen.
        Intent mail = started(d).getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(d.getString(R.string.share_mail_subject_poi), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(d.getString(R.string.share_mail_text_poi)));
        List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A POI mail carries exactly one stream: the map image.
        assertTrue(paths(streams), paths(streams).matches("com.garlenix.android.tmt.fileprovider/app_files/screenshots/map_\\S*\\.jpeg"));
        assertTrue(read(streams.get(0)).startsWith(JPEG));
    }

    @Test
    public void sharesTrackOnWhatsAppOnceInstalled() throws Exception {
        DetailsActivity d = trackDetails();
        share(d, R.id.shareWhatsAppButton);
        // With the package absent, the channel shows an alert instead of sharing, and only its
        // title is checked.
        assertEquals(d.getString(R.string.share_whatsapp_alert_title), alertTitle());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // A package record holding only the package name is enough for the second attempt to get
        // past the check.
        shadowOf(ctx.getPackageManager()).installPackage(whatsApp);
        share(d, R.id.shareWhatsAppButton);
        ok(); // the image: map, chart and statistics combined
        Intent send = started(d);

        // The send intent names the package explicitly, so it goes to that app rather than to a
        // chooser.
        assertEquals(Intent.ACTION_SEND + " com.whatsapp image/jpeg", send.getAction() + " " + send.getPackage() + " " + send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(d.getString(R.string.share_whatsapp_track_text)));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString(), image.getPath().contains("/screenshots/combined_") && read(image).startsWith(JPEG));
    }

    /**
     * The Facebook app as its SDK finds it on an emulator running a debug build (no signature check there): the
     * platform activity and the provider of the protocol versions it speaks.
     */
    public static class FacebookApp extends ContentProvider {
        /**
         * Sets the generic brand and the debuggable flag first, then registers the platform
         * activity. Its filter for PLATFORM_ACTIVITY needs the DEFAULT category for implicit
         * resolution to match. Last, it binds this class to the provider authority so the SDK's
         * version query reaches query().
         */
        static void install(Context ctx) {
            ShadowBuild.setBrand("generic");
            ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
            ComponentName platform = new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
            pm.addActivityIfNotPresent(platform);
            IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(platform, filter);
            ProviderInfo versions = pm.addProviderIfNotPresent(new ComponentName("com.facebook.katana", "PlatformProvider"));
            // The authority is set on the record the package manager returned, and
            // addOrUpdateProvider then stores that change.
            versions.authority = "com.facebook.katana.provider.PlatformProvider";
            pm.addOrUpdateProvider(versions);
            Robolectric.setupContentProvider(FacebookApp.class, versions.authority);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets a fresh cursor with a single "version" column, whatever its uri,
            // selection or arguments.
            MatrixCursor versions = new MatrixCursor(new String[]{"version"});
            versions.addRow(new Object[]{NativeProtocol.PROTOCOL_VERSION_20140204}); // photo share
            // The latest version the SDK knows is also listed, so a check for the newest protocol
            // finds it too.
            versions.addRow(new Object[]{NativeProtocol.getLatestKnownVersion()});
            return versions;
        }
        /**
         * Returning true lets Robolectric accept the provider; the write methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void sharesTrackPhotoOnFacebookOnceInstalled() throws Exception {
        Robolectric.setupContentProvider(FacebookInitProvider.class); // Android creates it as the process starts
        DetailsActivity d = trackDetails();
        share(d, R.id.shareFacebookButton);
        assertEquals(d.getString(R.string.share_facebook_alert_title), alertTitle());

        FacebookApp.install(ctx);
        share(d, R.id.shareFacebookButton);
        // The progress dialog is captured before the started intent is awaited, so it can be
        // checked after the result comes back.
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent dialog = started(d);

        assertEquals("com.facebook.platform.PLATFORM_ACTIVITY com.facebook.katana", dialog.getAction() + " " + dialog.getPackage());
        // The photo list in METHOD_ARGS holds one URI string that must be readable through the
        // resolver.
        List<String> photos = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getStringArrayList("PHOTOS");
        assertEquals(1, photos.size());
        assertTrue(read(Uri.parse(photos.get(0))).startsWith(JPEG));
        // A cancelled result from the platform dialog must close the progress spinner.
        shadowOf(d).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        assertFalse(progress.isShowing());
    }

    /** No image can be saved (a file stands where the screenshots folder goes): each channel closes its spinner. */
    @Test
    public void closesSpinnerWhenNoImageCanBeSaved() throws Exception {
        DetailsActivity d = poiDetails();
        File shots = TrackMyTrip.getScreenshotsFolder();
        // Replaces the screenshots folder with a plain file of the same name, so nothing can be
        // saved there. The && fails the assert if either step fails.
        assertTrue(shots.delete() && shots.createNewFile());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(ctx.getPackageManager()).installPackage(whatsApp);
        // Both apps are installed so every channel gets past its install check and reaches the
        // image step.
        FacebookApp.install(ctx);
        // For each channel, the latest dialog must be a ProgressDialog that is already hidden. The
        // channel's resource entry name labels a failing assert.
        for (int channel : new int[]{R.id.shareMailButton, R.id.shareWhatsAppButton, R.id.shareFacebookButton}) {
            share(d, channel);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            assertFalse(d.getResources().getResourceEntryName(channel), progress.isShowing());
        }
    }
}
