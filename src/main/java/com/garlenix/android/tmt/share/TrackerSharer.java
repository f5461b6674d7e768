/*
 * Builds shareable artifacts from a track, a waypoint, views or the map: exported track files,
 * JPEG images of statistics tables, screenshots and a merged share image. Most methods write a
 * JPEG into the screenshots folder, name it with a seconds timestamp, and pass a ShareData
 * carrying a BITMAP_PATH to an ISharedDataCallback. Several of them report failure by passing null
 * rather than by throwing. Track files start from a dialog: the chosen format goes to
 * shareTrackInFormat, which hands the export to Exporter and reports the file path once export
 * finishes. takeMapSnapshotNew stores its image through saveSnapshotToMediaStore and reports a
 * content Uri. createShareImage later decodes the files recorded under the CHART, MAP and DETAILS
 * origins and composes one bitmap from them.
 */
package com.garlenix.android.tmt.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.ISharedDataCallback;
import com.garlenix.android.tmt.drive.IExportCallback;
import com.garlenix.android.tmt.file.FileHelper;
import com.garlenix.android.tmt.file.export.Exporter;
import com.garlenix.android.tmt.map.MapWrapper;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.share.ShareData.SHARE_DATA;
import com.garlenix.android.tmt.share.ShareData.SHARE_DATA_ORIGIN;
import com.garlenix.android.tmt.utils.PhotoHelper;
import com.garlenix.android.tmt.utils.UnitsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class TrackerSharer
{
    private static final String LOGTAG = TrackerSharer.class.getSimpleName();

    /**
     * Callback type with a single no-argument notification method.
     */
    public interface IDataLoaded
    {
        public void dataLoaded();
    }

    /**
     * The shown dialog passes one of the format strings "GPX", "KML", "KMZ" or "CSV". The result
     * arrives later through the callback, when the exporter reports completion.
     */
    static void shareTrackInFormat(final Activity activity, final Track track, final String fileFormat, final ISharedDataCallback callback)
    {
        TrackerSharer.createAttachmentTrackFile(activity, track, fileFormat, callback);
    }

    private static void createAttachmentTrackFile(final Activity activity, final Track track, final String exportFileFormat, final ISharedDataCallback callback)
    {
        // The file name is derived from the track and the format by FileHelper, so exporting the
        // same track twice in one format targets the same path.
        final String fileName = FileHelper.buildFilename(track, exportFileFormat);

        File sharedTrackDir = TrackMyTrip.getSharedTrackFolder();

        // When the shared folder is missing or not writable, no export is started and the callback
        // receives null right away.
        if(!sharedTrackDir.exists() || !sharedTrackDir.canWrite())
        {
            callback.onShareDataReady(null);
            return;
        }

        final String tmpFilePath = sharedTrackDir.getAbsolutePath() + "/" + fileName;

        // Local class that captures tmpFilePath and callback, which must be effectively final. It
        // reports tmpFilePath, not the path argument that the exporter passes to exported.
        class ExporterCallback implements IExportCallback
        {

            @Override
            public void exported(Track track, String path)
            {
                // Only the data type and the path are set on this ShareData; no origin is
                // assigned.
                ShareData data = new ShareData();
                data.setDataType(SHARE_DATA.TRACK_FILE_PATH);
                data.setData(tmpFilePath);

                callback.onShareDataReady(data);
            }

            @Override
            public Context getExporterContext() {
                return null;
            }
        }

        Exporter exporter = new Exporter(activity);
        ExporterCallback exportCallback = new ExporterCallback();

        // The export writes to tmpFilePath. Completion comes back through exportCallback, so this
        // method returns before the file is ready.
        exporter.exportTrack(track, exportFileFormat, new File(tmpFilePath), false, exportCallback);
    }

    /**
     * Synchronous variant that returns the ShareData directly. It returns null when the folder is
     * missing or not writable, when bitmap is null, or when writing fails with an IOException.
     */
    public static ShareData createBitmapFile(Activity activity, Bitmap bitmap, String suffix)
    {
        File screenshotDir = TrackMyTrip.getScreenshotsFolder();

        if(!screenshotDir.exists() || !screenshotDir.canWrite())
            return null;

        // Seconds since the epoch, for example 12345678 ms gives "12345". Two calls with the same
        // suffix within one second produce the same path, and the later file overwrites the
        // earlier one.
        String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        // For example, suffix "map" at second 12345 gives "<screenshots>/map_12345.jpeg".
        String screenshotFilePath = screenshotDir.getAbsolutePath() + "/" + suffix + "_"  + timestamp + ".jpeg";

        if(bitmap != null)
        {
            FileOutputStream ostream = null;

            try
            {
                ostream = new FileOutputStream(screenshotFilePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, TrackMyTrip.SHARE_IMAGE_COMPRESSION, ostream);
                ostream.flush();
                ostream.close();

                ShareData data = new ShareData();
                // The origin is COMBINED, which sets this result apart from the single-origin
                // DETAILS and MAP images.
                data.setOrigin(SHARE_DATA_ORIGIN.COMBINED);
                data.setDataType(SHARE_DATA.BITMAP_PATH);
                data.setData(screenshotFilePath);

                return data;
            }
            catch (IOException e)
            {
                Log.e(LOGTAG, "Error occured when generating bitmap file");
            }
            finally
            {
                // Closes the stream when compress or flush throws before the explicit close. A
                // second close after a successful close is caught and ignored.
                if(ostream != null)
                    try { ostream.close(); } catch (IOException ignored) { }
            }
        }

        return null;
    }

    /**
     * Renders the waypoint's latitude and longitude as a one-row, two-column text table and writes
     * it as a JPEG. A null poi, or an IOException while writing, results in null being passed to
     * the callback.
     */
    public static void createDetailsPOIBitmap(Activity activity, WayPoint poi, ISharedDataCallback callback)
    {
        FileOutputStream ostream = null;
        Bitmap statsBitmap = null;


        if(poi != null)
        {
            String[] keys = new String[]{
                    activity.getResources().getString(R.string.label_latitude),
                    activity.getResources().getString(R.string.label_longitude),
            };

            // values[0] must stay index-aligned with keys: column 0 is latitude and column 1 is
            // longitude.
            String [][] values = new String[1][2];
            // The coordinates are narrowed to float before formatting, so the printed value has
            // float precision.
            values[0][0] = String.valueOf(UnitsUtils.formatGeoCoords(activity, (float)poi.getLocation().getLatitude(), true));
            values[0][1] = String.valueOf(UnitsUtils.formatGeoCoords(activity, (float)poi.getLocation().getLongitude(), false));

            statsBitmap = PhotoHelper.drawTextTableToBitmap(activity, keys, values, 10, 100);

            try
            {
                // The folder is not checked here. If it is missing, opening the stream throws
                // FileNotFoundException, an IOException, and the method falls through to the null
                // callback.
                File screenshotDir = TrackMyTrip.getScreenshotsFolder();
                String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                String screenshotFilePath = screenshotDir.getAbsolutePath() + "/poi_details_image_"  + timestamp + ".jpeg";

                ostream = new FileOutputStream(screenshotFilePath);
                statsBitmap.compress(Bitmap.CompressFormat.JPEG, TrackMyTrip.SHARE_IMAGE_COMPRESSION, ostream);
                ostream.flush();
                ostream.close();

                ShareData data = new ShareData();
                data.setOrigin(SHARE_DATA_ORIGIN.DETAILS);
                data.setDataType(SHARE_DATA.BITMAP_PATH);
                data.setData(screenshotFilePath);

                callback.onShareDataReady(data);

                // Returning here keeps the callback from also being called with null below.
                return;
            }
            catch (IOException e)
            {
            }
            finally
            {
                if(ostream != null)
                    try { ostream.close(); } catch (IOException ignored) { }
            }
        }

        // Reached when poi is null or when an IOException was caught.
        callback.onShareDataReady(null);
    }

    /**
     * Same flow as the waypoint variant, with eight statistics columns taken from the track. A
     * null track, or an IOException while writing, sends null to the callback.
     */
    public static void createDetailsTableBitmap(Activity activity, Track track, ISharedDataCallback callback)
    {
        FileOutputStream ostream = null;
        Bitmap statsBitmap = null;

        if(track != null)
        {
            String[] keys = new String[]{
                    activity.getResources().getString(R.string.label_track_distance),
                    activity.getResources().getString(R.string.label_track_moving_time),
                    activity.getResources().getString(R.string.label_track_max_speed),
                    activity.getResources().getString(R.string.label_track_avg_speed),
                    activity.getResources().getString(R.string.view_track_item_elevation_min),
                    activity.getResources().getString(R.string.view_track_item_elevation_max),
                    activity.getResources().getString(R.string.view_track_item_elevation_gain),
                    activity.getResources().getString(R.string.view_track_item_elevation_loss),
            };

            // One row of eight cells; index i must describe the label keys[i], so any reordering
            // must change both arrays together.
            String [][] values = new String[1][8];

            values[0][0] = UnitsUtils.formatDistance(activity, track.getDistance(), true);
            // The moving time is in milliseconds and is turned into a duration string, not passed
            // through UnitsUtils.
            values[0][1] = TrackMyTrip.formatDurationFromMilliseconds(track.getMovingTime());
            values[0][2] = UnitsUtils.formatSpeed(activity, track.getMaxSpeed(), true);
            values[0][3] = UnitsUtils.formatSpeed(activity, track.getAvgSpeed(), true);

            values[0][4] = UnitsUtils.formatAltitude(activity, track.getMinElevation(), true);
            values[0][5] = UnitsUtils.formatAltitude(activity, track.getMaxElevation(), true);
            values[0][6] = UnitsUtils.formatAltitude(activity, track.getElevationGain(), true);
            values[0][7] = UnitsUtils.formatAltitude(activity, track.getElevationLoss(), true);

            statsBitmap = PhotoHelper.drawTextTableToBitmap(activity, keys, values, 10, 30);

            try
            {
                File screenshotDir = TrackMyTrip.getScreenshotsFolder();
                String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                // The file is named track_details_image_<seconds>.jpeg, so two calls within one
                // second overwrite the same file.
                String screenshotFilePath = screenshotDir.getAbsolutePath() + "/track_details_image_"  + timestamp + ".jpeg";

                ostream = new FileOutputStream(screenshotFilePath);
                statsBitmap.compress(Bitmap.CompressFormat.JPEG, TrackMyTrip.SHARE_IMAGE_COMPRESSION, ostream);
                ostream.flush();
                ostream.close();

                ShareData data = new ShareData();
                data.setOrigin(SHARE_DATA_ORIGIN.DETAILS);
                data.setDataType(SHARE_DATA.BITMAP_PATH);
                data.setData(screenshotFilePath);

                callback.onShareDataReady(data);

                return;
            }
            catch (IOException e)
            {
            }
            finally
            {
                if(ostream != null)
                    try { ostream.close(); } catch (IOException ignored) { }
            }
        }
        // Reached when track is null or when an IOException was caught.
        callback.onShareDataReady(null);
    }

    /**
     * Decodes the image files stored in data under CHART, MAP and DETAILS. A missing key, or a
     * file BitmapFactory cannot decode, leaves that bitmap null and the image is treated as
     * absent. With both map and chart: the map goes above the chart, the details image is added
     * beside them if present, and the logo and share text are stamped on. With only a map: the map
     * alone, or the map merged beside the details. With only a chart: the chart alone, and details
     * are ignored. With neither: null, even when a details image exists.
     */
    public static Bitmap createShareImage(Activity activity, Map<SHARE_DATA_ORIGIN, String> data)
    {
        Bitmap chartBitmap = null;
        Bitmap statsBitmap = null;
        Bitmap shareImageBitmap = null;
        Bitmap mapBitmap = null;

        String chartImageFilePath = data.get(SHARE_DATA_ORIGIN.CHART);
        if(chartImageFilePath != null)
        {
            chartBitmap = BitmapFactory.decodeFile(chartImageFilePath);
        }

        String mapImageFilePath = data.get(SHARE_DATA_ORIGIN.MAP);
        if(mapImageFilePath != null)
        {
            mapBitmap = BitmapFactory.decodeFile(mapImageFilePath);
        }

        String statsImageFilePath = data.get(SHARE_DATA_ORIGIN.DETAILS);
        if(statsImageFilePath != null)
        {
            statsBitmap = BitmapFactory.decodeFile(statsImageFilePath);
        }

        if(chartBitmap != null && mapBitmap != null)
        {
            // The map is the first argument, so it forms the upper part of the vertical merge.
            Bitmap combinedBitmap = PhotoHelper.mergeVerticalBitmap(mapBitmap, chartBitmap, 0, 30);

            if(statsBitmap != null)
            {
                combinedBitmap = PhotoHelper.mergeHorizontalBitmap(combinedBitmap, statsBitmap, 0, 100);
            }

            Bitmap logoBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_24x24);
            // Passes a mutable ARGB_8888 copy of the decoded resource to the drawing helper, not
            // the decoded bitmap itself.
            logoBmp = logoBmp.copy(Bitmap.Config.ARGB_8888, true);

            combinedBitmap = PhotoHelper.drawTextToBitmap(activity, combinedBitmap, logoBmp, activity.getResources().getString(R.string.share_bitmap_text), 10, 60);

            shareImageBitmap = combinedBitmap;
        }
        else if(mapBitmap != null)
        {
            // In this branch no logo or share text is drawn. The horizontal merge here uses
            // offsets 0, 0, while the combined branch uses 0, 100.
            if(statsBitmap != null)
                shareImageBitmap = PhotoHelper.mergeHorizontalBitmap(mapBitmap, statsBitmap, 0, 0);
            else
                shareImageBitmap = mapBitmap;
        }
        else if(chartBitmap != null)
        {
            shareImageBitmap = chartBitmap;
        }

        // shareImageBitmap stays null only when neither a map nor a chart bitmap was decoded.
        if(shareImageBitmap != null)
        {
            return shareImageBitmap;
        }
        else
        {
            return null;
        }
    }

    /**
     * Inflates without a parent. The cast requires the layout's root element to be a LinearLayout.
     */
    private static LinearLayout createShareTrackFileDialogView(Context context)
    {
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.dialog_share_track_file, null, false);

        return v;
    }

    /**
     * Public entry point. It only shows the format dialog, and the callback fires later from the
     * dialog's OK handler or from the export.
     */
    public static void shareTrackData(Activity activity, Track track, ISharedDataCallback callback)
    {
        TrackerSharer.showShareTrackFileDialog(activity, track, callback);
    }

    private static void showShareTrackFileDialog(final Activity activity, final Track track, final ISharedDataCallback callback)
    {
        View v = TrackerSharer.createShareTrackFileDialogView(activity);

        // The radio group is captured here and read only when OK is pressed, so the selection made
        // in the dialog is the one that counts.
        final RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.shareTRrackFileRadioGroup);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.share_track_file_title)
                .setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // If no button is checked the id is -1, no branch matches, and the
                        // callback is not called.
                        int checkedRadioId = radioGroup.getCheckedRadioButtonId();

                        // Choosing "no track data" reports null at once, without starting an
                        // export.
                        if(checkedRadioId == R.id.exportNoTrackData)
                        {
                            callback.onShareDataReady(null);
                        }
                        else if(checkedRadioId == R.id.exportGPX)
                        {
                            TrackerSharer.shareTrackInFormat(activity, track, "GPX", callback);
                        }
                        else if(checkedRadioId == R.id.exportKML)
                        {
                            TrackerSharer.shareTrackInFormat(activity, track, "KML", callback);
                        }
                        else if(checkedRadioId == R.id.exportKMZ)
                        {
                            TrackerSharer.shareTrackInFormat(activity, track, "KMZ", callback);
                        }
                        else if(checkedRadioId == R.id.exportCSV)
                        {
                            TrackerSharer.shareTrackInFormat(activity, track, "CSV", callback);
                        }
                        // The dialog closes right after dispatch. An export started above keeps
                        // running and reports through the callback independently.
                        dialog.cancel();
                    }
                });

        // There is no negative button or cancel listener, so dismissing the dialog without
        // pressing OK never calls the callback.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Renders the RecyclerView's content to one bitmap, stamps the small logo and share text, and
     * writes details_<seconds>.jpeg. It reports a DETAILS BITMAP_PATH, or null on any failure.
     */
    public static void takeDetailsViewSnapshot(Activity activity, RecyclerView rview, ISharedDataCallback callback)
    {
        File screenshotDir = TrackMyTrip.getScreenshotsFolder();

        if(!screenshotDir.exists() || !screenshotDir.canWrite())
        {
            callback.onShareDataReady(null);
            return;
        }

        // A null result skips the write and falls through to the null callback at the end.
        Bitmap combinedBitmap = PhotoHelper.getScreenshotFromRecyclerView(rview);

        if(combinedBitmap != null)
        {
            try
            {
                Bitmap logoBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_24x24);
                logoBmp = logoBmp.copy(Bitmap.Config.ARGB_8888, true);
                combinedBitmap = PhotoHelper.drawTextToBitmap(activity, combinedBitmap, logoBmp, activity.getResources().getString(R.string.share_bitmap_text), 2, 20);

                String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                String screenshotFilePath = screenshotDir.getAbsolutePath() + "/details_"  + timestamp + ".jpeg";

                // Try-with-resources closes the file even when compress or flush throws. The
                // IOException still reaches the catch below.
                try (FileOutputStream ostream = new FileOutputStream(screenshotFilePath))
                {
                    combinedBitmap.compress(Bitmap.CompressFormat.JPEG, TrackMyTrip.SHARE_IMAGE_COMPRESSION, ostream);
                    ostream.flush();
                }

                ShareData data = new ShareData();
                data.setOrigin(SHARE_DATA_ORIGIN.DETAILS);
                data.setDataType(SHARE_DATA.BITMAP_PATH);
                data.setData(screenshotFilePath);

                callback.onShareDataReady(data);
                // Returns so the trailing null callback runs only on the failure paths.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        callback.onShareDataReady(null);

    }

    /**
     * Waits until the map has finished loading, then requests a snapshot, so the callback fires
     * asynchronously from inside the snapshot callback. When includeLogo is true, the 60x60 map
     * logo is drawn rather than the 24x24 logo used by the other methods.
     */
    public static void takeMapSnapshot(Activity activity, MapWrapper map, ISharedDataCallback callback, boolean includeLogo)
    {
        GoogleMap aMap = map.getMap();
        File imageDirectory = TrackMyTrip.getScreenshotsFolder();

        // A missing or unwritable folder, or no GoogleMap yet, ends the method with null before
        // any listener is registered.
        if(!imageDirectory.exists() || !imageDirectory.canWrite() || aMap == null)
        {
            callback.onShareDataReady(null);
            return;
        }

        // Registering through the loaded callback keeps the snapshot from capturing partly drawn
        // tiles.
        aMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            aMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap snapshot)
                {
                    try
                    {
                        if (includeLogo)
                        {
                            Bitmap logoBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_tmt_maplogo_60x60);
                            logoBmp = logoBmp.copy(Bitmap.Config.ARGB_8888, true);
                            snapshot = PhotoHelper.drawLogoToBitmap(activity, snapshot, logoBmp);
                        }

                        // The timestamp is taken when the snapshot arrives, not when this method
                        // is called.
                        String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                        String screenshotFilePath = imageDirectory.getAbsolutePath() + "/map_" + timestamp + ".jpeg";

                        // When the snapshot is null no file is written and null is passed to the
                        // callback.
                        if (snapshot != null)
                        {
                            try (FileOutputStream ostream = new FileOutputStream(screenshotFilePath))
                            {
                                snapshot.compress(Bitmap.CompressFormat.JPEG, TrackMyTrip.SHARE_IMAGE_COMPRESSION, ostream);
                                ostream.flush();
                            }
                        }
                        else
                        {
                            callback.onShareDataReady(null);
                            return;
                        }

                        // Reached only after the JPEG has been written and its stream closed.
                        ShareData data = new ShareData();
                        data.setOrigin(SHARE_DATA_ORIGIN.MAP);
                        data.setDataType(SHARE_DATA.BITMAP_PATH);
                        data.setData(screenshotFilePath);

                        callback.onShareDataReady(data);
                        return;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // Reached only when an IOException was caught while writing the file.
                    callback.onShareDataReady(null);
                }
            });
            }
        });
    }

    /**
     * Uses the same load-then-snapshot sequence as takeMapSnapshot, written with lambdas. The
     * image goes into the shared image collection under a folder named by the app label string,
     * and drawing the logo is left to saveSnapshotToMediaStore.
     */
    public static void takeMapSnapshotNew(Activity activity, MapWrapper map, ISharedDataCallback callback, boolean includeLogo)
    {
        GoogleMap aMap = map.getMap();
        // Unlike takeMapSnapshot, this does not check the screenshots folder. The
        // result is a content Uri (BITMAP_URI), not a file path.
        if (aMap == null)
        {
            callback.onShareDataReady(null);
            return;
        }
        aMap.setOnMapLoadedCallback(() -> {
            aMap.snapshot(snapshot -> {
                if (snapshot == null)
                {
                    callback.onShareDataReady(null);
                    return;
                }
                try
                {
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // The file name becomes the DISPLAY_NAME of the media record, for example
                    // "map_12345.jpeg".
                    String fileName = "map_" + timestamp + ".jpeg";

                    // The logo flag passed here follows the includeLogo parameter.
                    Uri mediaUri = saveSnapshotToMediaStore(activity, snapshot, Bitmap.CompressFormat.JPEG, "image/jpeg", fileName, activity.getString(R.string.app_label), includeLogo);

                    // saveSnapshotToMediaStore returns null when it handled an
                    // IllegalStateException. In that case a ShareData with null data is still
                    // passed on.
                    ShareData data = new ShareData();
                    data.setOrigin(ShareData.SHARE_DATA_ORIGIN.MAP);
                    data.setDataType(SHARE_DATA.BITMAP_URI);
                    data.setData(mediaUri);

                    callback.onShareDataReady(data);
                }
                catch (IOException e)
                {
                    // saveSnapshotToMediaStore has already deleted any partial record before
                    // rethrowing, so the only thing left to do is report null.
                    e.printStackTrace();
                    callback.onShareDataReady(null);
                }
            });
        });
    }

    /**
     * Captures the whole window through the root view's drawing cache, stamps the small logo and
     * share text, and writes the result to a fixed file. It reports a DETAILS BITMAP_PATH, or null
     * when there is no root, the folder fails the checks, the cache is empty, or writing throws.
     */
    public static void takeViewSnapshot(Activity activity, View view, ISharedDataCallback callback)
    {
        Bitmap bmp;
        View rootView = view.getRootView();

        if(rootView != null)
        {
            File screenshotDir = TrackMyTrip.getScreenshotsFolder();

            if(!screenshotDir.exists() || !screenshotDir.canWrite())
            {
                callback.onShareDataReady(null);
                return;
            }

            // Enabling the cache first lets getDrawingCache return a rendered bitmap; a null
            // result skips straight to the final null callback.
            rootView.setDrawingCacheEnabled(true);
            bmp = rootView.getDrawingCache();

            if(bmp != null)
            {
                try
                {
                    Bitmap logoBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo_24x24);
                    logoBmp = logoBmp.copy(Bitmap.Config.ARGB_8888, true);

                    bmp = PhotoHelper.drawTextToBitmap(activity, bmp, logoBmp, activity.getResources().getString(R.string.share_bitmap_text), 2, 20);
                    // The name is fixed rather than timestamped, so each call overwrites the
                    // previous stats.jpeg.
                    String screenshotFilePath = screenshotDir.getAbsolutePath() + "/stats.jpeg";
                    try (FileOutputStream ostream = new FileOutputStream(screenshotFilePath))
                    {
                        bmp.compress(Bitmap.CompressFormat.JPEG, TrackMyTrip.SHARE_IMAGE_COMPRESSION, ostream);
                        ostream.flush();
                    }

                    ShareData data = new ShareData();
                    data.setOrigin(ShareData.SHARE_DATA_ORIGIN.DETAILS);
                    data.setDataType(SHARE_DATA.BITMAP_PATH);
                    data.setData(screenshotFilePath);

                    callback.onShareDataReady(data);
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Reached on every failure path of this method.
        callback.onShareDataReady(null);
    }

    /**
     * Inserts a new image record, writes the compressed bitmap into it, and returns its Uri. An
     * IOException removes the partly created record and is rethrown. An IllegalStateException
     * inside the insert-and-write block is logged, the record is removed, and null is returned.
     * The quality is fixed at 95 and does not use SHARE_IMAGE_COMPRESSION.
     */
    public static Uri saveSnapshotToMediaStore(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String mimeType, String displayName, String folder, boolean addLogo) throws IOException {
        OutputStream fos = null;
        Uri uri = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            // Prepare modified bitmap
            if (addLogo) {
                // Copies the decoded logo to a mutable ARGB_8888 bitmap before it is passed to
                // drawLogoToBitmap.
                Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tmt_maplogo_60x60).copy(Bitmap.Config.ARGB_8888, true);
                bitmap = PhotoHelper.drawLogoToBitmap(context, bitmap, logoBmp);
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

            // From API 29 the record also gets DATE_TAKEN in milliseconds and a relative path. For
            // example, folder "Trips" gives "Pictures/Trips".
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                String relativePath = Environment.DIRECTORY_PICTURES + "/" + folder;
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            }

            try {
                // API 29 and later use the primary external volume collection; older releases use
                // the legacy external images Uri.
                Uri collectionUri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                        ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                uri = resolver.insert(collectionUri, values);

                // A null insert result means no record exists, so the outer catch has nothing to
                // delete.
                if (uri == null) {
                    throw new IOException("Failed to create new MediaStore record (photo).");
                }

                fos = resolver.openOutputStream(uri);
                if (fos == null) {
                    throw new IOException("Failed to get output stream.");
                }

                // compress returning false is turned into an IOException, so the outer catch
                // deletes the empty record.
                if (!bitmap.compress(format, 95, fos)) {
                    throw new IOException("Failed to save bitmap.");
                }

            } catch (IllegalStateException e) {
                Log.e(LOGTAG, "Illegal state exception: " + e.getMessage());
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
                return null;
            }

            return uri;

        } catch (IOException e) {
            if (uri != null) {
                // Remove the incomplete MediaStore record
                resolver.delete(uri, null, null);
            }
            // Rethrowing lets the caller report failure after the record has been cleaned up.
            throw e;

        }
        finally {
            // Runs on every exit path, including the successful return and the null return, so the
            // output stream is always closed once it has been opened.
            if (fos != null) {
                fos.close();
            }
        }
    }
}
