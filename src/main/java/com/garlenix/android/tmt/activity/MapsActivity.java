/*
 * Shows one or more stored tracks, or the data behind a real-time share token, on a Google map.
 * Once the map fragment is ready and its tiles have loaded, the track ids from the launching
 * intent are loaded one after another. Each TrackLoader runs a LoadTrackdataTask, and its success
 * or failure callback draws the track, widens the shared bounding box and starts the next id,
 * until the last id hides the progress bar and zooms to fit. Without track ids, a share token
 * instead starts two independent requests, and RttShareDataProcessor draws their results as a path
 * and POI markers. Clicks on drawn polylines are mapped back to their Track through the polyline
 * id.
 */
package com.garlenix.android.tmt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.ITrackLoaderCallbacks;
import com.garlenix.android.tmt.exception.MapException;
import com.garlenix.android.tmt.map.MapWrapper;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.rtt.RealTimeSharer;
import com.garlenix.android.tmt.rtt.ShareLocation;
import com.garlenix.android.tmt.rtt.SharePOI;
import com.garlenix.android.tmt.rtt.ShareToken;
import com.garlenix.android.tmt.tasks.LoadTrackdataTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Receives three callbacks: map ready, map tiles loaded, and polyline clicks forwarded by
 * MapWrapper.
 */
public class MapsActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        MapWrapper.IMapTrackClickCallback
{
    /**
     * Intent extra key under which a long[] of track ids is passed; it is read in onCreate.
     */
    public static final String TRACK_ID_LIST_KEY = "MapsActivity$TrackIdList";

    private static final String LOGTAG = MapsActivity.class.getSimpleName();
    /**
     * Ids from the intent, loaded in array order; this stays null when the intent has no extras or
     * no such key.
     */
    private long[] mTrackIds;
    private GoogleMap mMap;

    private Toolbar mToolbar;
    private MapWrapper mMapWrapper;
    private SupportMapFragment mapFragment;
    private View mFragmentLayout;
    private ProgressBar mProgressBar;
    /**
     * Number of ids whose loading failed; it is reported in the snackbar once the last id has been
     * handled.
     */
    private int dataLoadingErrorCnt;
    /**
     * Real-time share token from the intent; it is only used when no track ids were passed.
     */
    private ShareToken mShareToken;


    /**
     * Position in mTrackIds of the track being loaded; it also selects that track's color, so the
     * first track gets TRACK_COLORS[0].
     */
    private int currentTrackIdx;

    /**
     * Created lazily by extendBoundingBox and shared by every drawn track and shared path, so the
     * final zoom covers all of them.
     */
    private LatLngBounds.Builder boundingBox;
    /**
     * Count of points included in boundingBox. Zooming happens only when it is above zero, because
     * LatLngBounds.Builder.build throws if no point was included.
     */
    private long pointInBoundingBox = 0;
    private List<Track> importedTracks = new ArrayList<>();

    /**
     * Keys are the ids returned by MapWrapper.drawTrack; entries are added in dataLoaded and
     * looked up in onTrackClick.
     */
    private Map<String, Track> mPolyId2Track = new HashMap<>();

    /**
     * Fixed colors for the first 17 tracks, as "#RRGGBB" strings parsed by hex2Rgb; later tracks
     * get random colors.
     */
    private static final String[] TRACK_COLORS = {
            "#FF0000",
            "#00FF00",
            "#00BFFF",
            "#1E90FF",
            "#0000FF",
            "#8A2BE2",
            "#FFFF00",
            "#00FFFF",
            "#FF00FF",
            "#800000",
            "#008000",
            "#800080",
            "#008080",
            "#000080",
            "#FF4500",
            "#FFA500",
            "#3CB371"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackMyTrip.checkScreen(this);

        setContentView(R.layout.activity_maps);

        mFragmentLayout = findViewById(R.id.maps_frame_layout);

        mProgressBar = findViewById(R.id.progressbar);

        dataLoadingErrorCnt = 0;
        Intent launchIntent = getIntent();
        Bundle b = launchIntent.getExtras();
        // Without extras, both mTrackIds and mShareToken stay null and onMapLoaded loads nothing.
        if (b != null) {
            mTrackIds = b.getLongArray(TRACK_ID_LIST_KEY);
            mShareToken = b.getParcelable("com.garlenix.android.tmt.SHARE_TOKEN");
        }

        setupToolbar();

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back once the GoogleMap is available.
        mapFragment.getMapAsync(this);
        if (mapFragment != null) {
            mMapWrapper = new MapWrapper(this, mapFragment);
        }
    }

    /**
     * Returns the app bar's laid-out height in pixels, or 0 if the layout is absent or not yet
     * measured; the result is added to every zoom padding.
     */
    public int getAppBarHeight() {
        int barH = 0;
        AppBarLayout appBarLayout = findViewById(R.id.mapsAppBar);
        if (appBarLayout != null) {
            barH = appBarLayout.getHeight();
        }

        return barH;
    }

    @Override
    public void onBackPressed()
    {
        finish ();
    }

    /**
     * No menu is inflated; returning true still lets a menu be shown, though it has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow, enabled in setupToolbar, closes the activity the same way
            // back does.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The wrapper gets the click callback and its map setup before the loaded callback is
        // registered. A MapException from setup is swallowed, so onMapLoaded still starts loading.
        if (mMapWrapper != null) {
            try {
                mMapWrapper.setTrackClickCallback(this);
                mMapWrapper.setUpMap(this, mFragmentLayout, mMap);
            } catch (MapException e) {
            }
        }
        // Data loading starts from onMapLoaded rather than here; loadRttData reads the map view's
        // measured size at that point.
        mMap.setOnMapLoadedCallback(this);
    }

    private void setupToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_maps);
        if (mToolbar != null)
        {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.maps_activity_title);
        }

    }

    /**
     * Long snackbar anchored on the activity's root layout.
     */
    private void showSnackbarText(String text)
    {
        Snackbar.make(findViewById(R.id.maps_activity_layout), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Loads one track through LoadTrackdataTask and keeps the lists the task produced; loadNext
     * creates a new instance for each id.
     */
    private class TrackLoader implements ITrackLoaderCallbacks {
        private long mTrackId;
        private Track mTrack;

        private List<Segment> mTrackSegments;
        private List<Location> mTrackLocations;
        private List<Segment> mOptimizedTrackSegments;
        private List<Location> mOptimizedTrackLocations;
        private List<WayPoint> mPOIs;


        private Context mContext;
        private LoadTrackdataTask mTrackPointLoader = null;

        public TrackLoader(Context ctx) {
            mContext = ctx;
        }

        /**
         * An id of 0 starts no task, so neither trackLoaded nor loadingFailed follows for it.
         */
        public void startLoading(long trackId) {
            if (trackId != 0) {
                mTrackId = trackId;
                mTrackPointLoader = LoadTrackdataTask.loadTrack(mContext, trackId, TrackLoader.this, true, null, false, false);
            }
        }

        public List<Segment> getTrackSegments() {
            return mTrackSegments;
        }

        public List<Location> getTrackLocations() {
            return mTrackLocations;
        }

        public List<Segment> getOptimizedTrackSegments() {
            return mOptimizedTrackSegments;
        }

        public List<Location> getOptimizedTrackLocations() {
            return mOptimizedTrackLocations;
        }

        public List<WayPoint> getPOIs() {
            return mPOIs;
        }
        public Track getTrack() {
            return mTrack;
        }

        /**
         * The task's results are copied before the task is cancelled and dropped, then this loader
         * is handed to dataLoaded; reading them after the reference is cleared would leave every
         * list null.
         */
        @Override
        public void trackLoaded(Track track) {
            mTrack = track;
            if (mTrackPointLoader != null) {
                mTrackSegments = mTrackPointLoader.getTrackSegments();
                mTrackLocations = mTrackPointLoader.getMapLocations();
                mOptimizedTrackSegments = mTrackPointLoader.getOptimizedTrackSegments();
                mOptimizedTrackLocations = mTrackPointLoader.getOptimizedTrackPath();
                mPOIs = mTrackPointLoader.getPOIs();
            }

            if (mTrackPointLoader != null) {
                mTrackPointLoader.cancel(true);
                mTrackPointLoader = null;
            }

            dataLoaded(TrackLoader.this);
        }

        /**
         * Per-POI and optimized-track callbacks do nothing; trackLoaded reads the POIs and
         * optimized path straight from the task instead.
         */
        @Override
        public void poiLoaded(WayPoint poi) {

        }

        @Override
        public void poisLoaded(List<WayPoint> pois) {

        }

        @Override
        public void optimizedTrack(Track track) {

        }

        /**
         * Reports failure with the id stored by startLoading, which also advances the sequence.
         */
        @Override
        public void loadingFailed() {
            dataLoadingFailed(mTrackId);
        }
    }

    /**
     * All the work below, including advancing to the next id, runs only when the loader holds a
     * track. Drawing uses the optimized segments and path, while the bounding box uses the full
     * location list.
     */
    public void dataLoaded(final TrackLoader loader) {
        if (loader != null && loader.getTrack() != null) {
            importedTracks.add(loader.getTrack());
            // The map is touched only inside this UI-thread runnable; it reads currentTrackIdx
            // when it runs to choose the color.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mark the loaded track on the map
                    mMapWrapper.enableMyLocation(false);
                    String polyId = mMapWrapper.drawTrack(
                            loader.getOptimizedTrackSegments(),
                            loader.getOptimizedTrackLocations(),
                            loader.getPOIs(),
                            false, false, false,
                            getTrackColor(currentTrackIdx));
                    // Only a drawn polyline gets an entry, so only clicks on it can be resolved to
                    // a Track.
                    if (polyId != null) {
                        mPolyId2Track.put(polyId, loader.getTrack());
                    }

                }
            });
        List<Location> items = loader.getTrackLocations();
        if (items.size() > 0) {
            extendBoundingBox(items);
        }
        // Advances to the next id or finishes. With 3 ids, handling the third raises the index to
        // 3, which is not below 3, so the finishing branch runs.
        currentTrackIdx++;
        if (currentTrackIdx < mTrackIds.length) {
            loadNext(mTrackIds[currentTrackIdx]);
        }
        else {
            if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            if (dataLoadingErrorCnt > 0) {
                // With 1 failure among 4 ids, "1" and "4" are passed as the format arguments of
                // the string resource.
                showSnackbarText(getString(R.string.maps_activity_tracks_not_loaded,
                        String.valueOf(dataLoadingErrorCnt), String.valueOf(mTrackIds.length)));
            }

            // Zoom into map to display all loaded tracks
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The zoom is skipped when no points were collected. Width and height are the
                    // map view's measured pixel sizes.
                    if (boundingBox != null && pointInBoundingBox > 0) {
                        if(mapFragment.getView() != null) {
                            int mapW = mapFragment.getView().getMeasuredWidth();
                            int mapH = mapFragment.getView().getMeasuredHeight();
                            // Padding is the app bar height plus 100 pixels, so a 150-pixel bar
                            // gives 250.
                            int padding = getAppBarHeight() + 100;

                            mMapWrapper.zoomToBoundingBox(boundingBox.build(), mapW, mapH, padding, false);
                        }
                    }
                }
            });

        }

        }
    }

    /**
     * Lists with one point or fewer are ignored and add nothing to the zoom area. Each included
     * point increments pointInBoundingBox.
     */
    private void extendBoundingBox(final List<Location> trackPoints) {
        if (boundingBox == null) {
            boundingBox = new LatLngBounds.Builder();
            pointInBoundingBox = 0;
        }
        if (trackPoints != null && trackPoints.size() > 1) {
            for (Location point : trackPoints) {
                LatLng latlng  = new LatLng(point.getLatitude(), point.getLongitude());
                boundingBox.include(latlng);
                pointInBoundingBox++;
            }
        }
    }

    /**
     * Indexes 0 to 16 use the table. From 17 on, a fresh Random yields an opaque random color on
     * every call, so the same index can get different colors.
     */
    private int getTrackColor(int idx) {
        int color;
        if (idx < TRACK_COLORS.length) {
            color = hex2Rgb(TRACK_COLORS[idx]);
        }
        else {
            Random rand = new Random();
            color = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
        }

        return color;

    }

    /**
     * Expects "#RRGGBB": it skips the character at index 0 and parses three two-digit hex pairs.
     * For example, "#FF4500" gives red 255, green 69 and blue 0, with alpha 255. A shorter string
     * throws StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
     */
    public static int hex2Rgb(String colorStr) {
        return Color.argb(255,
                Integer.valueOf(colorStr.substring( 1, 3 ), 16),
                Integer.valueOf(colorStr.substring( 3, 5 ), 16),
                Integer.valueOf(colorStr.substring( 5, 7 ), 16));
    }

    /**
     * Counts the failure and moves on to the next id, so one bad track does not stop the rest. On
     * the last id it finishes exactly as dataLoaded does.
     */
    public void dataLoadingFailed(long trackId) {
        Log.e(LOGTAG, "Loading of track " + trackId + " failed");
        dataLoadingErrorCnt++;
        currentTrackIdx++;
        if (currentTrackIdx < mTrackIds.length) {
            loadNext(mTrackIds[currentTrackIdx]);
        }
        else {
            if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            if (dataLoadingErrorCnt > 0) {
                showSnackbarText(getString(R.string.maps_activity_tracks_not_loaded,
                        String.valueOf(dataLoadingErrorCnt), String.valueOf(mTrackIds.length)));
            }

            // Zoom into map to display all loaded tracks
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Besides needing collected points, the zoom needs the fragment's view,
                    // because its measured size feeds the zoom.
                    if (boundingBox != null && pointInBoundingBox > 0 && mapFragment.getView() != null) {
                        int mapW = mapFragment.getView().getMeasuredWidth();
                        int mapH = mapFragment.getView().getMeasuredHeight();
                        int padding = getAppBarHeight() + 100;

                        mMapWrapper.zoomToBoundingBox(boundingBox.build(), mapW, mapH, padding, false);
                    }
                }
            });
        }

    }

    /**
     * Each id gets a new loader. Its result comes back through trackLoaded or loadingFailed, which
     * call loadNext again, so at most one track loads at a time.
     */
    private void loadNext(long trackId) {
        TrackLoader loader = new TrackLoader(this);
        loader.startLoading(trackId);
    }

    @Override
    public void onMapLoaded() {
        if (mMap != null && mMapWrapper != null) {
            mMapWrapper.enableMyLocation(false);
            // The index is reset here because the loading sequence starts from this callback.
            currentTrackIdx = 0;
            // Track ids take precedence over a share token; with neither, the map stays empty.
            if (mTrackIds != null && mTrackIds.length > 0) {
                // Load tracks
                if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
                loadNext(mTrackIds[0]);
            }
            else if (mShareToken != null) {
                // Load RTT data
                loadRttData();
            }
        }
    }

    /**
     * Static nested class that reaches activity state through the activity reference and the
     * static accessors. The map size and padding are captured when loadRttData creates it. One
     * instance receives both the location and the POI callbacks, so locationsLoaded is shared
     * between them.
     */
    static class RttShareDataProcessor implements RealTimeSharer.IRttShareTokens {
        final MapsActivity activity;
        final int mapWidth;
        final int mapHeight;
        final int padding;
        private boolean locationsLoaded;
        RttShareDataProcessor(MapsActivity activity, int mapWidth, int mapHeight, int padding) {
            this.activity = activity;
            this.mapWidth = mapWidth;
            this.mapHeight = mapHeight;
            this.padding = padding;
            locationsLoaded = false;
        }
        @Override
        public void getSharingTokenCallback(List<ShareToken> sharingTokens) {
            // The token list is only logged.
            Log.d(activity.LOGTAG, "Received " + sharingTokens.size() + " sharing tokens");
        }

        @Override
        public void getSharingLocationsCallback(final ShareToken shareToken, List<ShareLocation> sharingLocations) {
            // The flag set below tells the POI callback whether locations for this token were
            // handled; the two requests in loadRttData are independent, so either callback may run first.
            Log.d(activity.LOGTAG, "Received " + sharingLocations.size() + " sharing locations for token " + shareToken.getShareToken());
            if (activity.mProgressBar != null) activity.mProgressBar.setVisibility(View.GONE);

            // The progress bar is hidden first, even when the results belong to another token or
            // are empty. In those cases nothing is drawn.
            if (activity.mShareToken.getShareToken().equals(shareToken.getShareToken()) &&
                    sharingLocations.size() > 0) {
                locationsLoaded = true;

                // Contruct a Segment with all positions

                Collections.sort(sharingLocations, new Comparator<ShareLocation>() {
                    @Override
                    public int compare(ShareLocation shareLocation, ShareLocation t1) {
                        return Long.compare(shareLocation.getTime(), t1.getTime());
                    }
                });

                // Each share location becomes an android Location whose provider name comes from
                // the share data.
                final List<Location> locations = new ArrayList<>();
                for (ShareLocation shareLocation : sharingLocations) {
                    Location location = new Location(shareLocation.getProvider());
                    location.setAccuracy(shareLocation.getAccuracy());
                    location.setTime(shareLocation.getTime());
                    location.setAltitude(shareLocation.getAltitude());
                    location.setSpeed(shareLocation.getSpeed());
                    location.setLatitude(shareLocation.getLatitude());
                    location.setLongitude(shareLocation.getLongitude());
                    locations.add(location);
                }

                // Two or more points form one Segment spanning the whole list. For example, 5
                // locations give start index 0, stop index 4, and the first and last timestamps.
                if (locations.size() > 1) {
                    // We have more than one locations --> contruct a Segments with all locations
                    extendBoundingBoxOf(activity, locations);

                    final List<Segment> trackSegments = new ArrayList<>();
                    Segment pointSegment = new Segment(activity);
                    pointSegment.setStartIdx(0);
                    pointSegment.setStartedAt(locations.get(0).getTime());
                    pointSegment.setStopIdx(locations.size() -1);
                    pointSegment.setStoppedAt(locations.get((locations.size() - 1)).getTime());
                    trackSegments.add(pointSegment);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMapWrapper(activity).enableMyLocation(false);
                            // A shared path takes its color from TrackerStateManager rather than
                            // from TRACK_COLORS.
                            int trackColor = new TrackerStateManager(activity).getTrackColor();
                            getMapWrapper(activity).drawTrack(trackSegments, locations, null, true, true, false, trackColor);
                            if (getBoundingBox(activity) != null && getPointInBoundingBox(activity) > 0) {
                                MapWrapper mw = getMapWrapper(activity);
                                LatLngBounds bbox = getBoundingBox(activity).build();
                                mw.zoomToBoundingBox(bbox, mapWidth, mapHeight, padding, false);
                            }

                        }
                    });


                } else {
                    // We have only one location --> goto to the location and zoom
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMapWrapper(activity).enableMyLocation(false);
                            // A single location cannot form bounds, so the map zooms to level 16
                            // and centers on it instead.
                            getMapWrapper(activity).setZoomLevel(16);
                            getMapWrapper(activity).gotoLocation(locations.get(0), false, true, true, true);
                        }
                    });
                }


            }
        }

        @Override
        public void getSharingPOIsCallback(final ShareToken shareToken, final List<SharePOI> sharingPOIs) {
            Log.d(activity.LOGTAG, "Received " + sharingPOIs.size() + " sharing pois for token " + shareToken.getShareToken());
            if (activity.mProgressBar != null) activity.mProgressBar.setVisibility(View.GONE);

            // Same filter as for locations: only non-empty results for the activity's own token
            // are shown.
            if (activity.mShareToken.getShareToken().equals(shareToken.getShareToken()) &&
                    sharingPOIs.size() > 0) {
                final List<Location> locations = new ArrayList<>();
                // Each SharePOI is read as a ShareLocation, and the same fields are copied as in
                // the location callback.
                for (ShareLocation shareLocation : sharingPOIs) {
                    Location location = new Location(shareLocation.getProvider());
                    location.setAccuracy(shareLocation.getAccuracy());
                    location.setTime(shareLocation.getTime());
                    location.setAltitude(shareLocation.getAltitude());
                    location.setSpeed(shareLocation.getSpeed());
                    location.setLatitude(shareLocation.getLatitude());
                    location.setLongitude(shareLocation.getLongitude());
                    locations.add(location);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMapWrapper(activity).enableMyLocation(false);

                        // locationsLoaded is read when this runnable runs. If the path was already
                        // drawn, its zoom is kept and the POIs neither widen the box nor re-zoom.
                        // If the POIs come first, they set the view, and a later path extends the
                        // same box and zooms again to cover both.
                        if (locationsLoaded == false) {
                            if (locations.size() > 0) {
                                // Extend the bounding box if not already done while loading locations
                                extendBoundingBoxOf(activity, locations);

                                if (getBoundingBox(activity) != null && getPointInBoundingBox(activity) > 0) {
                                    MapWrapper mw = getMapWrapper(activity);
                                    LatLngBounds bbox = getBoundingBox(activity).build();
                                    mw.zoomToBoundingBox(bbox, mapWidth, mapHeight, padding, false);
                                }
                            } else {
                                getMapWrapper(activity).setZoomLevel(16);
                            }
                        }

                        // Only the first POI may animate the camera, and only when no path was
                        // drawn. With three POIs and no path, only index 0 animates.
                        boolean animate = (locationsLoaded == false);
                        for (int i = 0; i < sharingPOIs.size(); i++) {
                            final SharePOI sharePOI = sharingPOIs.get(i);
                            if (i > 0 ) {
                                animate = false;
                            }
                            if (!sharePOI.isHasPhoto()) {
                                getMapWrapper(activity).showSharePOI(sharePOI, false, animate);
                            }
                            else {
                                // Photo POIs get a center-cropped thumbnail through Glide, with
                                // the app logo as placeholder and high priority. The marker
                                // appears only when the bitmap is ready, so these markers can
                                // appear in any order. Animation then depends on locationsLoaded
                                // at that moment, not on the POI's position in the list.
                                String photoUrl = sharePOI.getThumbnailDownloadUrl();
                                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_tmt_logo_round_plain).priority(Priority.HIGH);
                                Glide.with(activity).asBitmap().load(photoUrl).apply(options).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        sharePOI.setPhotoBitmap(bitmap);
                                        getMapWrapper(activity).showSharePOI(sharePOI, false, !locationsLoaded);
                                    }
                                });

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs the map fragment's view to exist, because its measured size is taken now and kept for
     * every later zoom. Both requests share one processor so that their callbacks can coordinate.
     */
    private void loadRttData() {
        int mapW = mapFragment.getView().getMeasuredWidth();
        int mapH = mapFragment.getView().getMeasuredHeight();
        int padding = getAppBarHeight() + 100;

        RttShareDataProcessor shareDataProcessor = new RttShareDataProcessor(this, mapW, mapH, padding);
        RealTimeSharer.getInstance(this).getSharingLocations(mShareToken, shareDataProcessor);
        RealTimeSharer.getInstance(this).getSharingPOIs(mShareToken, shareDataProcessor);
    }

    /**
     * Static accessors that give the nested processor access to the activity's private fields.
     */
    static SupportMapFragment getMapFragment(MapsActivity activity) {
        return activity.mapFragment;
    }

    static long getPointInBoundingBox(MapsActivity activity) {
        return activity.pointInBoundingBox;
    }

    static void extendBoundingBoxOf(MapsActivity activity, List<Location> trackPoints) {
        activity.extendBoundingBox(trackPoints);
    }

    static int  getTrackColorOf(MapsActivity activity, int idx) {
        return activity.getTrackColor(idx);
    }

    static String getLogTag() {
        return LOGTAG;
    }

    static LatLngBounds.Builder getBoundingBox(MapsActivity activity) {
        return activity.boundingBox;
    }

    static int getCurrentTrackIdx(MapsActivity activity)
    {
        return activity.currentTrackIdx;
    }

    static MapWrapper getMapWrapper(MapsActivity activity)
    {
        return activity.mMapWrapper;
    }

    static Map getPolyId2Track(MapsActivity activity) {
        return activity.mPolyId2Track;
    }

    static ProgressBar getProgressBar(MapsActivity activity) {
        return activity.mProgressBar;
    }

    static ShareToken getShareToken(MapsActivity activity) {
        return activity.mShareToken;
    }

    /**
     * Looks up the Track drawn under the clicked polyline; the result is only logged.
     */
    @Override
    public void onTrackClick(String polyId) {
        Log.d(LOGTAG, "Clicked on polyline-id = " + polyId);
        Track track = mPolyId2Track.get(polyId);
        if (track != null) {
            Log.d(LOGTAG, " --> track " + track.getId());
        }
        else {
            Log.d(LOGTAG, " --> unknown track");
        }
    }
}
