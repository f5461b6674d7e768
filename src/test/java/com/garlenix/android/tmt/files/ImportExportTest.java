/*
 * Robolectric tests of track import and export through the tracks screen of TMTMainActivity.
 * storeTrip writes a trip through the model classes: two recording periods of five fixes each, and
 * a POI with a photo. Tests then export through the row's context menu or the action mode, and
 * import through the Import menu's document picker or directly through TrackImporter. They compare
 * files, Downloads copies, points, segments and POIs. Background work is awaited by polling with
 * real sleeps while the main looper idles. Other tests feed hand-written GPX, KML and KMZ files,
 * and unsupported or broken files, to the importers. One also exports with storage unmounted to
 * check the failure paths.
 */
package com.garlenix.android.tmt.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.garlenix.android.tmt.Host;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.activity.TMTMainActivity;
import com.garlenix.android.tmt.apapter.TrackViewDataAdapter;
import com.garlenix.android.tmt.content.contract.TrackContract.TrackEntry;
import com.garlenix.android.tmt.file.FileHelper;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.file.importer.TrackImportTask;
import com.garlenix.android.tmt.file.importer.TrackImporter;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** Import and export of tracks, from TMTMainActivity → tracks. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * A fixed base time in epoch milliseconds. Fix times, the POI time and the KML time assertions
     * are all derived from it.
     */
    private static final long T0 = 1_600_000_000_000L;
    /**
     * The Robolectric application context. Model, provider and importer calls go through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds the fix for index i. Each step moves 0.0005° north and 0.0003° east and adds 3 m of
     * altitude, and speed cycles 2, 3, 4. For example, i = 7 gives 48.0035, 11.0021, 521 m and
     * speed 3.
     */
    private static Location fix(int i, long time) {
        Location l = new Location("gps");
        l.setLatitude(48.0 + i * 0.0005);
        l.setLongitude(11.0 + i * 0.0003);
        l.setAltitude(500 + 3 * i);
        l.setSpeed(2 + i % 3);
        l.setAccuracy(5);
        l.setBearing(90);
        l.setTime(time);
        return l;
    }

    /** A trip of two recording periods of 5 fixes each, and a POI with a photo. */
    private long storeTrip(String title) throws Exception {
        // The track is stored first to get its id. Every later change goes through a fresh build
        // by that id.
        Track t = new Track(ctx);
        t.setTitle(title);
        t.setCreatedAt(T0);
        long id = Track.store(t, ctx).getId();
        // Two periods. Indices run 0–4 and then 5–9, and each period starts 600 000 ms (10
        // minutes) after the previous one, with fixes 10 s apart. The round-trip test expects
        // these back as two segments, split between indices 4 and 5.
        for (int s = 0; s < 2; s++) {
            Track rec = Track.build(id, ctx);
            rec.trackingStarted(false);
            rec.update();
            for (int i = 0; i < 5; i++) {
                // Each fix is added to a fresh build and stored at once, one update per location.
                Track cur = Track.build(id, ctx);
                cur.addTrackLocation(new TrackerLocation(fix(s * 5 + i, T0 + s * 600_000L + i * 10_000L), id));
                cur.update();
            }
            // Each period ends by storing status 1003 on a fresh build before the next period
            // starts.
            Track paused = Track.build(id, ctx);
            paused.setStatus(1003);
            paused.update();
        }
        // The POI lies at fix 20, off the recorded points, with its time 30 s after T0. Its photo
        // goes into the track's photos folder.
        WayPoint poi = addPhotoPoi(id, fix(20, T0 + 30_000L), "Lake view",
                new File(TrackMyTrip.getTrackPhotosFolder(id), "lake.jpg"), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        poi.setDescription("North shore");
        poi.update();
        return id;
    }

    /** A POI of the track at that fix, with a photo of these bytes in that file; the caller stores it with update(). */
    private WayPoint addPhotoPoi(long id, Location at, String title, File jpg, byte[] bytes) throws Exception {
        // The waypoint is linked to the track and its photo file is written, but nothing about the
        // POI itself is stored until the caller runs update().
        WayPoint poi = new WayPoint(ctx);
        poi.setLocation(new POILocation(ctx, at));
        poi.setTitle(title);
        Track.build(id, ctx).addWaypoint(poi);
        Files.write(jpg.toPath(), bytes);
        Photo photo = new Photo(ctx);
        photo.setAbsolutePath(jpg.getAbsolutePath());
        poi.setContent(photo);
        return poi;
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about 10 s, idling the main looper each time so
     * background tasks can post their results. It then asserts the condition, so a timeout fails
     * the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a showing dialog with that message, or for the export dialog when the message is null. */
    static AlertDialog awaitDialog(String message) throws InterruptedException {
        // Only a dialog that is showing counts. The export dialog is recognised by its file type
        // spinner, and any other dialog by its exact message text.
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && (message == null ? d.findViewById(R.id.fileTypeSpinner) != null
                    : message.equals(String.valueOf(shadowOf(d).getMessage())));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The drawer's "tracks". */
    private static void openTracks(TMTMainActivity a) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_tracks, 0);
        Host.idle();
    }

    /**
     * The track with the highest id is taken as the latest stored one. It is rebuilt by id so that
     * locations, segments and waypoints are loaded.
     */
    private Track newest() {
        List<Track> all = Track.buildTracksFromCursor(ctx.getContentResolver().query(TrackEntry.CONTENT_URI, null, null, null, null), ctx, false);
        Track last = Collections.max(all, (x, y) -> Long.compare(x.getId(), y.getId()));
        return Track.build(last.getId(), ctx);
    }

    /** Menu importTrack → source "device" → the document picker, answered with the file. */
    static void importFromDevice(TMTMainActivity a, File file) {
        // The positive button confirms the import dialog's default source, which must lead to
        // ACTION_OPEN_DOCUMENT, as the assertion below checks.
        shadowOf(a).clickMenuItem(R.id.importTrack);
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The picker is answered with a Uri of the file from TrackMyTrip.getUriForFile, as a
        // document provider would answer.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(TrackMyTrip.getUriForFile(file)));
    }

    /**
     * Only rows laid out as child views are searched. A track scrolled out of view fails with the
     * AssertionError below.
     */
    static View row(TMTMainActivity a, long id) {
        RecyclerView list = a.findViewById(R.id.tracks_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TrackViewDataAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i))).track.getId() == id) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for track " + id);
    }

    /** Long press on the track's row → context menu "export" → the export dialog with the type → OK. */
    private static void exportFromList(TMTMainActivity a, long id, String type) {
        row(a, id).performLongClick();
        Host.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the context menu is export. The dialog it opens is then the latest alert
        // dialog.
        shadowOf(menu).clickOnItem(2); // edit, delete, export
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner types = dialog.findViewById(R.id.fileTypeSpinner);
        // The spinner index is the type's position in Exporter's list of supported types, so both
        // must list types in the same order.
        types.setSelection(Exporter.getSupportedTrackFileTypes().indexOf(type));
        Host.idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The bytes of the file of that name in Downloads (MediaStore; the host's may add a second extension). */
    byte[] download(String name) throws Exception {
        // A LIKE prefix match on the display name, so a copy stored with an extra extension is
        // still found. The first match is read.
        try (Cursor c = ctx.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?", new String[]{name + "%"}, null)) {
            assertTrue(name, c.moveToFirst());
            // The row's _id is appended to the Downloads collection Uri to read the stored bytes.
            Uri uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow("_id")));
            try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
                return in.readAllBytes();
            }
        }
    }

    /**
     * A device's storage is mounted. The host's MediaStore refuses a MIME type its MIME map lacks (a device's
     * MediaProvider keeps the name then): the map learns GPX. FileProvider caches the folders of the first test run
     * in this JVM; each test has its own.
     */
    static void deviceSetup() {
        // Called at the start of each test, before storing data or starting the activity.
        Host.device();
    }

    @Test
    public void exportsEachFormatToTheDeviceAndImportsItBack() throws Exception {
        // Storage and the MIME map must be set before anything is written or exported.
        deviceSetup();
        long id = storeTrip("Lake loop");
        TMTMainActivity a = Host.start().get();
        openTracks(a);
        Track original = Track.build(id, ctx);
        // The original points and photo bytes are read once, before any import adds further
        // tracks.
        List<Location> points = original.getTrackLocations();
        byte[] jpg = Files.readAllBytes(new File(original.getWaypoints().get(0).getContentPath()).toPath());

        RecyclerView list = a.findViewById(R.id.tracks_list);
        // One full round trip per supported type: export, compare with the Downloads copy, import,
        // compare with the original.
        for (String type : Exporter.getSupportedTrackFileTypes()) {
            // The track count before this type's import. The wait below expects exactly one more.
            int tracks = Track.getStoredTracksCnt(ctx);

            // Clears earlier toasts, so the wait sees this type's "export finished" toast.
            ShadowToast.reset();
            exportFromList(a, id, type);
            await(() -> ShadowToast.showedToast(a.getString(R.string.export_finished)));
            // The exported file is looked up in the track's folder under the name FileHelper
            // builds for the type. The Downloads copy must have the same bytes.
            File out = new File(TrackMyTrip.getTrackFolder(ctx, id), FileHelper.buildFilename(original, type));
            assertArrayEquals(type, Files.readAllBytes(out.toPath()), download(out.getName()));

            if (type.equals("CSV")) {
                // For CSV the file goes straight to TrackImporter, not through the import menu.
                // All other types go through the document picker.
                new TrackImporter(ctx).importTrack(TrackMyTrip.getUriForFile(out), type);
            } else {
                importFromDevice(a, out);
            }
            // the list shows the imported track once the import has finished
            await(() -> list.getAdapter().getItemCount() == tracks + 1);
            // The latest track is the one just imported. The title and every point, compared by
            // position, must survive the format.
            Track back = newest();
            assertEquals(type, "Lake loop", back.getTitle());
            List<Location> got = back.getTrackLocations();
            assertEquals(type, points.size(), got.size());
            for (int i = 0; i < points.size(); i++) {
                assertEquals(type, points.get(i).getLatitude(), got.get(i).getLatitude(), 1e-6);
                assertEquals(type, points.get(i).getLongitude(), got.get(i).getLongitude(), 1e-6);
                assertEquals(type, points.get(i).getTime(), got.get(i).getTime());
                assertEquals(type, points.get(i).getSpeed(), got.get(i).getSpeed(), 1e-3);
            }
            // The two recording periods must come back as two segments: the first ends at index 4
            // and the second starts at index 5.
            List<Segment> segs = back.getSegments();
            assertEquals(type, 2, segs.size());
            assertEquals(type, 4, segs.get(0).getStopIdx());
            assertEquals(type, 5, segs.get(1).getStartIdx());
            WayPoint poi = back.getWaypoints().get(0);
            assertEquals(type, "Lake view", poi.getTitle());
            assertEquals(type, "North shore", poi.getDescription());
            // The POI's creation time must match the fix time it was stored with, T0 + 30 000 ms.
            assertEquals(type, T0 + 30_000L, poi.getCreatedAt());
            assertEquals(type, 1, poi.getContentType());
            // Only KMZ carries the photo bytes, so only there is the imported photo compared with
            // the original.
            if (type.equals("KMZ")) {
                assertArrayEquals(Files.readAllBytes(new File(poi.getContentPath()).toPath()), jpg);
            }
        }
    }

    /** A second photo POI, with an address, whose photo has the first one's file name in another folder. */
    @Test
    public void exportsTwoPhotosOfOneNameAndWaypointsInGpxOrder() throws Exception {
        deviceSetup();
        long id = storeTrip("Lake loop");
        Track track = Track.build(id, ctx);
        // Same file name, lake.jpg, as storeTrip's photo but in the Pictures folder, with
        // different bytes.
        File other = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "lake.jpg");
        WayPoint pier = addPhotoPoi(id, fix(21, T0 + 40_000L), "Pier", other, new byte[]{(byte) 0xff, (byte) 0xd8, 9, 9});
        pier.setAddress("Lakeside 1");
        pier.update();
        TMTMainActivity a = Host.start().get();
        openTracks(a);

        exportFromList(a, id, "GPX");
        await(() -> ShadowToast.showedToast(a.getString(R.string.export_finished)));
        File gpx = new File(TrackMyTrip.getTrackFolder(ctx, id), FileHelper.buildFilename(track, "GPX"));
        // The exported GPX is parsed with the JDK DOM parser and all wpt elements are collected.
        NodeList wpts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gpx).getElementsByTagName("wpt");
        assertEquals(2, wpts.getLength());
        for (int w = 0; w < wpts.getLength(); w++) {
            List<String> children = new ArrayList<>();
            for (Node n = wpts.item(w).getFirstChild(); n != null; n = n.getNextSibling()) {
                children.add(n.getNodeName());
            }
            // Each waypoint must list exactly these child elements in this order. Whitespace text
            // nodes would also be collected, so the file must have none between them.
            assertEquals(List.of("ele", "time", "name", "desc", "extensions"), children);
        }

        ShadowToast.reset();
        exportFromList(a, id, "KMZ");
        await(() -> ShadowToast.showedToast(a.getString(R.string.export_finished)));
        importFromDevice(a, new File(TrackMyTrip.getTrackFolder(ctx, id), FileHelper.buildFilename(track, "KMZ")));
        RecyclerView list = a.findViewById(R.id.tracks_list);
        // Two rows: the original trip and the imported copy.
        await(() -> list.getAdapter().getItemCount() == 2);
        // Each imported POI must have its own photo bytes. Pier keeps the Pictures file, and the
        // other POI keeps storeTrip's bytes, although both files have the same name.
        for (WayPoint poi : newest().getWaypoints()) {
            byte[] expected = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
            if (poi.getTitle().equals("Pier")) {
                expected = Files.readAllBytes(other.toPath());
            }
            assertArrayEquals(poi.getTitle(), expected, Files.readAllBytes(new File(poi.getContentPath()).toPath()));
        }
    }

    /** A title with double quotes and a comma comes back unchanged from a CSV export. */
    @Test
    public void csvExportKeepsQuotesInTheTitle() throws Exception {
        deviceSetup();
        // Double quotes and a comma, which would break a naive CSV field.
        long id = storeTrip("Say \"hi\", Ann");
        TMTMainActivity a = Host.start().get();
        openTracks(a);
        exportFromList(a, id, "CSV");
        await(() -> ShadowToast.showedToast(a.getString(R.string.export_finished)));
        File out = new File(TrackMyTrip.getTrackFolder(ctx, id), FileHelper.buildFilename(Track.build(id, ctx), "CSV"));
        // importFile returns the ids of the imported tracks. The first one is rebuilt and its
        // title must come back unchanged.
        assertEquals("Say \"hi\", Ann", Track.build(Long.parseLong(importFile(out, "CSV").get(0)), ctx).getTitle());
    }

    /** The action mode's own menu (overflow) item, as a tap on it runs it. */
    private static void actionModeItem(View v, int id) {
        // Walks the whole view tree and runs the item on each ActionMenuView whose menu has it,
        // shown or not. Unlike DriveHost.find, it does not stop at the first match.
        if (v instanceof ActionMenuView && ((ActionMenuView) v).getMenu().findItem(id) != null) {
            ((ActionMenuView) v).getMenu().performIdentifierAction(id, 0);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                actionModeItem(((ViewGroup) v).getChildAt(i), id);
            }
        }
    }

    @Test
    public void exportsSelectedTracks() throws Exception {
        deviceSetup();
        // Two trips, so the action mode export has to handle more than one track.
        long[] ids = {storeTrip("Hill run"), storeTrip("River walk")};
        TMTMainActivity a = Host.start().get();
        openTracks(a);
        // Checking each row's box starts the action mode, whose menu holds the export item.
        for (long id : ids) {
            row(a, id).findViewById(R.id.checkBoxTrack).performClick();
        }
        actionModeItem(a.getWindow().getDecorView(), R.id.actionmode_export);
        // OK keeps the spinner's default type. The file check below reads GPX files.
        awaitDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // GPX
        await(() -> ShadowToast.showedToast(a.getString(R.string.export_finished)));
        for (long id : ids) {
            Track t = Track.build(id, ctx);
            File out = new File(TrackMyTrip.getTrackFolder(ctx, id), FileHelper.buildFilename(t, "GPX"));
            // Each exported file must contain its own track's title as a name element.
            assertTrue(new String(Files.readAllBytes(out.toPath())).contains("<name>" + t.getTitle() + "</name>"));
        }
    }

    @Test
    public void unsupportedOrMalformedFilesAndFailedExportsStoreAndReportNothing() throws Exception {
        deviceSetup();
        long id = storeTrip("Lake loop");
        TMTMainActivity a = Host.start().get();
        openTracks(a);
        // The app's Downloads folder in external files, where the test files are written.
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        File txt = new File(dir, "notes.txt");
        Files.write(txt.toPath(), "not a track".getBytes());
        // A .txt file is rejected by type. The toast is checked after one idle, without waiting
        // for a background task.
        importFromDevice(a, txt);
        Host.idle();
        assertEquals(a.getString(R.string.import_error_filetype_not_supported), ShadowToast.getTextOfLatestToast());

        File gpx = new File(dir, "broken.gpx");
        // A GPX cut off inside a time element, so the parser fails partway through the file.
        Files.write(gpx.toPath(), "<?xml version=\"1.0\"?><gpx><trk><trkseg><trkpt lat=\"48.0\" lon=\"11.0\"><time>".getBytes());
        importFromDevice(a, gpx);
        // The import error dialog must appear, and it offers to send the file.
        AlertDialog failed = awaitDialog(a.getString(R.string.import_track_import_error));
        // Clears earlier started intents, so the next one read is what the positive button starts.
        shadowOf(a).clearNextStartedActivities();
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // the copy of the file goes to support by mail, attached as a content Uri
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the mail intent in EXTRA_INTENT, whose EXTRA_STREAM must be a content
        // Uri and not a file path.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Only the trip stored at the start remains, so neither bad file left a track behind.
        assertEquals(1, Track.getStoredTracksCnt(ctx));

        // storage unavailable: the export fails and says so, and does not report a written file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Clears earlier toasts, so the zero count below counts only the failed export.
        ShadowToast.reset();
        exportFromList(a, id, "GPX");
        // With storage unmounted, the export must show its error dialog and no toast.
        awaitDialog(a.getString(R.string.export_track_export_error));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Imports through TrackImporter; gives the ids IMPORT_FINISHED reports. */
    private List<String> importFile(File file, String type) throws Exception {
        // Collects the ids into a list the receiver fills. The wait below ends when it is not
        // empty.
        List<String> ids = new ArrayList<>();
        // The receiver is registered before the import starts, so the IMPORT_FINISHED broadcast
        // cannot come before anyone listens.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // The extra is read under its constant as named in TrackImportTask.
                ids.addAll(i.getStringArrayListExtra(TrackImportTask.INTENT_TRACKS_IMPORTERD));
                // It unregisters itself after the first broadcast, so later imports in the same
                // test do not add to this list.
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(this);
            }
        }, new IntentFilter(TrackImportTask.IMPORT_FINISHED));
        new TrackImporter(ctx).importTrack(TrackMyTrip.getUriForFile(file), type);
        // Waits for the broadcast, not for the list, so this also works when no activity is
        // running.
        await(() -> !ids.isEmpty());
        return ids;
    }

    @Test
    public void gpxSpeedsFromTimesAndKmzLineStringEntriesAreAllKept() throws Exception {
        deviceSetup();
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // no speeds in the file: 0.0003 degrees of latitude a second, about 33 m/s (120 km/h)
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\"><trk><trkseg>");
        // Three points one second apart, each 0.0003° of latitude further north. The seconds digit
        // is appended to "12:00:0", so it works only for i below 10.
        for (int i = 0; i < 3; i++) {
            gpx.append("<trkpt lat=\"").append(48.0 + i * 0.0003).append("\" lon=\"11.0\"><time>2020-09-13T12:00:0").append(i).append("Z</time></trkpt>");
        }
        File fast = new File(dir, "fast.gpx");
        Files.write(fast.toPath(), gpx.append("</trkseg></trk></gpx>").toString().getBytes());
        // The import must derive speeds from the distance and time between points, because the
        // file has none.
        Track drive = Track.build(Long.parseLong(importFile(fast, "GPX").get(0)), ctx);
        // 0.0003° of latitude is about 33.4 m over one second, checked to within 0.5 m/s at the
        // third point.
        assertEquals(33.4f, drive.getTrackLocations().get(2).getSpeed(), 0.5f);

        // two KML entries, each a LineString of lon,lat tuples
        File kmz = new File(dir, "two.kmz");
        // A KMZ is a zip. Here it holds two KML entries, each with one LineString placemark.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            for (String name : new String[]{"a", "b"}) {
                zip.putNextEntry(new ZipEntry(name + ".kml"));
                zip.write(("<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>" + name
                        + "</name><LineString><coordinates>11.5,48.25 11.75,48.5</coordinates></LineString></Placemark></Document></kml>").getBytes());
                zip.closeEntry();
            }
        }
        List<String> ids = importFile(kmz, "KMZ");
        // One track per entry, and each must keep the second coordinate as its second point.
        assertEquals(2, ids.size());
        for (String id : ids) {
            Location second = Track.build(Long.parseLong(id), ctx).getTrackLocations().get(1);
            assertEquals(48.5, second.getLatitude(), 1e-6);
            assertEquals(11.75, second.getLongitude(), 1e-6);
        }
    }

    @Test
    public void kmzEntryWithTwoTrackPlacemarksKeepsBoth() throws Exception {
        deviceSetup();
        File kmz = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pair.kmz");
        // One KML entry holding two Placemarks, each with a LineString.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(("<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                    + "<Placemark><name>a</name><LineString><coordinates>11.5,48.25 11.75,48.5</coordinates></LineString></Placemark>"
                    + "<Placemark><name>b</name><LineString><coordinates>11.5,48.25 11.75,48.5</coordinates></LineString></Placemark>"
                    + "</Document></kml>").getBytes());
            zip.closeEntry();
        }
        // Both placemarks of the one entry must become tracks, so two ids are reported.
        assertEquals(2, importFile(kmz, "KMZ").size());
    }

    /** Document-level data, a polygon without altitudes and a line string of precise coordinates. */
    @Test
    public void kmlWithDocumentDataAndPolygonKeepsItsTrackPrecisely() throws Exception {
        deviceSetup();
        File kml = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "area.kml");
        // Document-level ExtendedData comes before the placemarks. A polygon without altitudes
        // comes before a LineString with nine decimal places.
        Files.write(kml.toPath(), ("<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<ExtendedData><Data name=\"type\"><value>9</value></Data></ExtendedData>"
                + "<Placemark><name>area</name><Polygon><outerBoundaryIs><LinearRing><coordinates>11.5,48.25 11.75,48.5 11.5,48.25"
                + "</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                + "<Placemark><name>line</name><LineString><coordinates>11.123456789,48.123456789 11.75,48.5</coordinates></LineString></Placemark>"
                + "</Document></kml>").getBytes());
        // The first reported track must start at the LineString's first coordinate, kept to 1e-8
        // degrees.
        Location first = Track.build(Long.parseLong(importFile(kml, "KML").get(0)), ctx).getTrackLocations().get(0);
        assertEquals(48.123456789, first.getLatitude(), 1e-8);
        assertEquals(11.123456789, first.getLongitude(), 1e-8);
    }

    /** A Placemark whose track is one gx:Track (not in a gx:MultiTrack), imported from the tracks menu. */
    @Test
    public void kmlPlacemarkOfOneGxTrackKeepsItsPointsAndTimes() throws Exception {
        deviceSetup();
        TMTMainActivity a = Host.start().get();
        openTracks(a);
        File kml = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "walk.kml");
        // A Placemark holding a single gx:Track, with two when times 10 s apart and two gx:coord
        // triples of lon, lat and altitude separated by spaces.
        Files.write(kml.toPath(), ("<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\""
                + " xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document><Placemark><name>walk</name><gx:Track>"
                + "<when>2020-09-13T12:00:00Z</when><when>2020-09-13T12:00:10Z</when>"
                + "<gx:coord>11.5 48.25 500</gx:coord><gx:coord>11.75 48.5 510</gx:coord>"
                + "</gx:Track></Placemark></Document></kml>").getBytes());
        importFromDevice(a, kml);
        RecyclerView list = a.findViewById(R.id.tracks_list);
        // The list starts empty in this test, so one row means the import has finished.
        await(() -> list.getAdapter().getItemCount() == 1);
        List<Location> points = newest().getTrackLocations();
        assertEquals(2, points.size());
        assertEquals(48.5, points.get(1).getLatitude(), 1e-6);
        assertEquals(11.75, points.get(1).getLongitude(), 1e-6);
        // The times must be 1 600 000 ms (26 min 40 s) before T0, and the second point 10 000 ms
        // after the first.
        assertEquals(1_599_998_400_000L, points.get(0).getTime());
        assertEquals(1_599_998_410_000L, points.get(1).getTime());
    }
}
