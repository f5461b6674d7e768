/*
 * Wraps a GoogleMap to draw a tracked trip: polylines for the path, a highlighted last leg, start
 * and stop pins, a current-position marker with an accuracy circle, hidden direction arrows, and
 * markers for waypoints and shared positions. After the constructor, setUpMap must run before the
 * other methods, because it sets mMap and creates the lists and marker-id maps that most of them
 * read without null checks. The camera zoom lives in mZoom and is saved through
 * TrackerStateManager whenever it changes, so later camera moves reuse it. Dragging a waypoint
 * marker updates its WayPoint, then starts a background reverse-geocoding task whose result is
 * delivered on the UI thread and sets the address.
 */
package com.garlenix.android.tmt.map.google;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.IMapsAsyncResult;
import com.garlenix.android.tmt.exception.MapException;
import com.garlenix.android.tmt.map.MapWrapper;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.rtt.SharePOI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapWrapper {
    private static final String LOGTAG = "GoogleMapWrapper";
    /**
     * Request code passed to getErrorDialog, so the result of the Play Services resolution dialog
     * comes back to the activity under this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Stays null until setUpMap; only some methods check for null, the rest assume setup has run.
     */
    private GoogleMap mMap = null;
    /**
     * mAccuracy, mCurrentLatLng and mCurrentLocation hold the last location handed to
     * gotoLocation, even when no map is set yet.
     */
    protected float mAccuracy;
    protected LatLng mCurrentLatLng;
    protected Location mCurrentLocation;
    private Marker mCurrentPosMarker;
    private Marker mCurrentStartMarker;
    private Marker mCurrentStopMarker;
    protected boolean mAnimateCamera = false;
    /**
     * Every polyline added by drawPointList and drawPathSegment, so that clearPath can remove them
     * all; created by initPathSegments during setUpMap.
     */
    private List<Polyline> mPathSegments = null;
    /**
     * The single highlight polyline for the newest leg of the track; removeLastPathSegment removes
     * it from the map and nulls the field.
     */
    private Polyline mLastPathSegment = null;
    /**
     * Arrow markers are created invisible by drawPathArrows and shown or hidden together through
     * directionArrowsVisibility.
     */
    private List<Marker> mDirectionArrows;
    /**
     * Holds both waypoint and shared-position markers; the two maps below resolve a marker id to
     * the object it was drawn for, and removePois empties all three together.
     */
    private List<Marker> mPois;
    private Map<String, WayPoint> mMarker2WayPoint;
    private Map<String, SharePOI> mMarker2SharePOI;
    /**
     * Preferred camera zoom used by gotoLocation and showSharePOI; each change is also written to
     * TrackerStateManager.
     */
    private float mZoom;
    private Circle mAccuracyShape;
    private Location mStartLocation;
    private Location mStopLocation;
    /**
     * Last point of the most recent non-empty main polyline, used by extendPath as the start of
     * the next highlight leg; clearPath resets it.
     */
    private LatLng mLastAcceptedTrackLocation = null;
    /**
     * Map type index 0 to 4, with the meanings given by the switch in setMapType.
     */
    protected int mSelectedMapType = 0;
    /**
     * Tile overlay added for map type 4, kept so the next setMapType call can remove it first.
     */
    private TileOverlay mSelectedTileOverlay;
    private FragmentActivity mActivity;
    private Context mContext;
    private TrackerStateManager mTrackerStateMgr;
    /**
     * Receives the id of a clicked track polyline; while it is null, clicks are only logged.
     */
    private MapWrapper.IMapTrackClickCallback mPolyLineClickCallback = null;

    /**
     * Only the end of a drag does any work; the start and move events are ignored.
     */
    private final GoogleMap.OnMarkerDragListener mMarkerDraggedListener = new GoogleMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
        }

        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Only markers registered by showPOI are found in this map, so drags on any other
            // marker do nothing.
            final WayPoint poi = mMarker2WayPoint.get(marker.getId());
            if (poi != null) {
                final LatLng draggedPos = marker.getPosition();

                // The new Location carries just the dragged coordinates and the current time, so
                // the waypoint moves at once, before any address is known.
                final Location location = creteLocation(draggedPos);
                poi.updateLocation(new POILocation(mContext, location));

                // getReverseGeocode is called with formatted set to true, so only the formatted
                // callback can carry an address here; the raw-list method is left empty.
                class RevCodeResult implements IMapsAsyncResult {
                    @Override
                    public void onRevGeocodeResult(boolean success, List<Address> foundAddress) {

                    }

                    @Override
                    public void onRevGeocodeFormattedResult(boolean success, String formattedAddress) {
                        // The task calls this method only with success true; when no address is
                        // found it calls onRevGeocodeResult instead, so update() runs only after a
                        // successful lookup.
                        if (success) {
                            poi.setAddress(formattedAddress);
                        }
                        poi.update();
                    }
                }
                IMapsAsyncResult resultCb = new RevCodeResult();

                //asyncronously get the address and update the poi
                getReverseGeocode(new LatLng(location.getLatitude(), location.getLongitude()), resultCb, true);
            }
        }
    };

    //AsyncTask encapsulating the reverse-geocoding API.  Since the geocoder API is blocking,
    //we do not want to invoke it from the UI thread.
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, List<Address>> {
        /**
         * Shadows the outer mContext; the task keeps the context it was built with.
         */
        private Context mContext;
        private IMapsAsyncResult mResultCallback;
        private boolean mFormatted;

        public ReverseGeocodingTask(Context context, IMapsAsyncResult asyncRes, boolean formatted) {
            super();
            mContext = context;
            mResultCallback = asyncRes;
            mFormatted = formatted;
        }

        //This code needs to run on a non-UI thread, since it calls the geocoder service
        //which is a synchronous call
        @Override
        protected List<Address> doInBackground(LatLng... params) {
            // Geocoder.getFromLocation blocks on a network or service call, which is why this runs
            // in doInBackground.
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText = "";

            try {
                // Asks for at most one address; only the first entry is ever used.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (null != addresses && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    addressText = String.format(
                            "%s, %s, %s",
                            address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                            address.getLocality(),
                            address.getCountryName());
                }
            } catch (IOException e) {
                // An IOException leaves addresses null, which onPostExecute reports as a failed
                // lookup.
                e.printStackTrace();
            }

            return addresses;
        }

        //Once the address has been retrieved, format them
        @Override
        protected void onPostExecute(List<Address> addresses) {
            if (mResultCallback != null) {
                if (addresses != null && addresses.size() > 0) {
                    if (mFormatted) {
                        Address address = addresses.get(0);
                        String addressText = String.format(
                                "%s, %s, %s",
                                address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                                address.getLocality(),
                                address.getCountryName());

                        mResultCallback.onRevGeocodeFormattedResult(true, addressText);
                    } else {
                        mResultCallback.onRevGeocodeResult(true, addresses);
                    }
                } else {
                    mResultCallback.onRevGeocodeResult(false, null);
                }
            }
        }
    }

    /**
     * Fits the given bounds into a screenWidth by screenHeight pixel area with boxPadding pixels
     * of margin; a null bounds does nothing. The zoom the camera ends at is stored in mZoom and
     * saved as the preferred zoom.
     */
    public void zoomToBoundingBox(LatLngBounds minMax, int screenWidth, int screenHeight, int boxPadding, boolean animated) {
        if (minMax != null) {
            CameraUpdate cameraUpdate;
            // This overload of newLatLngBounds takes explicit dimensions, so it does not depend on
            // the map view having been laid out.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(minMax, screenWidth, screenHeight, boxPadding);

            if (animated) {
                mMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Read only when the animation finishes, because the camera position is
                        // not final before that.
                        mZoom = mMap.getCameraPosition().zoom;
                        mTrackerStateMgr.saveMapPreferedZoom(mZoom);
                    }

                    @Override
                    public void onCancel() {
                        // An interrupted animation leaves the camera at an unknown zoom, so the
                        // default 16 that setUpMap also uses is saved instead.
                        mZoom = 16.0f;
                        mTrackerStateMgr.saveMapPreferedZoom(mZoom);
                    }
                });
            } else {
                mMap.moveCamera(cameraUpdate);
                mZoom = mMap.getCameraPosition().zoom;
                mTrackerStateMgr.saveMapPreferedZoom(mZoom);
            }
        }
    }

    /**
     * Needs at least two points to build bounds. A single point instead centers on it through
     * gotoLocation, always animated and without a pin; an empty or null list does nothing.
     */
    public void zoomToBoundingBox(List<Location> trackPath, int screenWidth, int screenHeight, int boxPadding, boolean animated) {
        if (trackPath != null) {
            if (trackPath.size() > 1) {
                LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
                for (Location coord : trackPath) {
                    latLngBuilder.include(new LatLng(coord.getLatitude(), coord.getLongitude()));
                }
                CameraUpdate cameraUpdate;
                LatLngBounds latLngBounds = latLngBuilder.build();
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, screenWidth, screenHeight, boxPadding);

                if (animated) {
                    mMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mZoom = mMap.getCameraPosition().zoom;
                            mTrackerStateMgr.saveMapPreferedZoom(mZoom);
                        }

                        @Override
                        public void onCancel() {
                            mZoom = 16.0f;
                            mTrackerStateMgr.saveMapPreferedZoom(mZoom);
                        }
                    });
                } else {
                    mMap.moveCamera(cameraUpdate);
                    mZoom = mMap.getCameraPosition().zoom;
                    mTrackerStateMgr.saveMapPreferedZoom(mZoom);
                }
            } else if (trackPath.size() == 1) {
                Location loc = trackPath.get(0);
                this.gotoLocation(loc, true, true, false, false);
            }
        }
    }

    /**
     * Uses the screen size from TrackMyTrip and a fixed padding of 200 pixels.
     */
    public void zoomToBoundingBox(List<Location> trackPath, boolean animated) {
        Point wndSize = TrackMyTrip.getScreenWidth(mContext);
        zoomToBoundingBox(trackPath, wndSize.x, wndSize.y, 200, animated);
    }

    /**
     * Only stores the activity and creates the preference manager; nothing map-related is usable
     * until setUpMap receives the GoogleMap.
     */
    public GoogleMapWrapper(FragmentActivity context, SupportMapFragment frg) throws MapException {
        mActivity = context;
        mContext = mActivity;
        mTrackerStateMgr = new TrackerStateManager(mContext);
    }

    //Zoom support functions
    private int calculateZoomLevel(int screenWidth) {
        // Starts from zoom 1 at equatorLength/256, about 156543 meters per pixel, and halves per
        // level until the screen width spans at most 2000 meters. For a 1080 pixel screen, 16
        // halvings give about 2.39 m per pixel (2580 m), 17 give about 1.19 m per pixel (1290 m),
        // so it returns 18. A width of zero or less returns 1 at once.
        double equatorLength = 40075004; // in meters
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        do {
            if ((screenWidth * metersPerPixel) <= 2000) {
                return zoomLevel;
            }
            metersPerPixel /= 2;
            ++zoomLevel;
        } while (true);
    }

    /**
     * Builds a Location with the provider name "SharePOI" and the current time, and no accuracy or
     * altitude.
     */
    private Location creteLocation(LatLng latlng) {
        Location loc = new Location("SharePOI");
        loc.setLatitude(latlng.latitude);
        loc.setLongitude(latlng.longitude);
        loc.setTime(System.currentTimeMillis());

        return loc;
    }

    /**
     * Radius is in meters; the Circle is returned so the caller can keep it and remove it later.
     */
    private Circle drawCircleCurrentPosition(LatLng latLng, double radius) {
        // Instantiates a new CircleOptions object and defines the center and radius
        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(radius)
                .fillColor(mContext.getResources().getColor(R.color.map_accuracy_circle_fill))
                .strokeColor(mContext.getResources().getColor(R.color.map_accuracy_circle))
                .strokeWidth(2);

        // Get back the mutable Circle
        return mMap.addCircle(circleOptions);
    }

    /**
     * Draws the main polyline through points and, when startPoints is non-empty, a separate
     * highlight polyline. Only the main one is clickable, so track clicks report its id, which is
     * also the return value. The highlight uses segmentColor, or the red accent color in debug
     * builds.
     */
    private String drawPointList(ArrayList<LatLng> points, ArrayList<LatLng> startPoints, int segmentColor) {
        int highlightColor = segmentColor;

        if (TrackMyTrip.isDebugVerison() == true) {
            highlightColor = mContext.getResources().getColor(R.color.accent_red);
        }

        if (points != null && points.size() > 0) {
            // Remembered so that the next extendPath call can start its highlight leg from this
            // point; an empty list leaves the previous value in place.
            mLastAcceptedTrackLocation = points.get(points.size() - 1);
        }

        PolylineOptions lineOptions = new PolylineOptions()
                .addAll(points)
                .width(getSegmentForegroundThickness())
                .color(segmentColor)
                .clickable(true);

        Polyline segment = mMap.addPolyline(lineOptions);

        //Keep track of the drawn segments
        mPathSegments.add(segment);

        //Add the small dinamic segment
        if (startPoints != null && startPoints.size() > 0) {
            PolylineOptions lineOptions2 = new PolylineOptions()
                    .addAll(startPoints)
                    .width(getSegmentForegroundThickness())
                    .color(highlightColor);

            Polyline segment2 = mMap.addPolyline(lineOptions2);
            // Only the latest highlight is tracked; this assignment does not remove an earlier one
            // from the map, so extendPath calls removeLastPathSegment before drawing.
            mLastPathSegment = segment2;
        }

        if (segment != null) {
            return segment.getId();
        }

        return null;
    }

    /**
     * Treats latitude and longitude as flat x and y, takes the angle of start minus end, and
     * returns 360 - offset - angle in degrees. With offset 90: end due north gives atan2(-d, 0) =
     * -90, so 360 - 90 + 90 = 360, pointing north; end due east gives atan2(0, -d) = 180, so 360 -
     * 90 - 180 = 90, pointing east, which matches the clockwise marker rotation.
     */
    private double getRotation(Location startLocation, Location endLocation, float offset) {
        final double dy = startLocation.getLatitude() - endLocation.getLatitude();
        final double dx = startLocation.getLongitude() - endLocation.getLongitude();
        final double angle = Math.atan2(dy, dx);
        final double radians = Math.toDegrees(angle);
        return 360 - offset - radians;
    }

    /**
     * Line width in pixels comes from the user's saved track width setting.
     */
    private int getSegmentForegroundThickness() {
        return mTrackerStateMgr.getTrackWidth();
    }

    /**
     * Reuses an existing list so earlier references to it stay valid.
     */
    private void initPathSegments() {
        if (mPathSegments == null) {
            mPathSegments = new ArrayList<>();
        } else {
            mPathSegments.clear();
        }
    }

    /**
     * Returns false when the location is null or no map is set; otherwise it tests against the
     * camera's current visible bounds.
     */
    private boolean isLocationVisible(Location location) {
        boolean isVisibile = false;
        if (location != null) {
            if (mMap != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                LatLngBounds bounds = this.mMap.getProjection().getVisibleRegion().latLngBounds;
                return bounds.contains(latLng);
            }
        }
        return isVisibile;
    }

    /**
     * Removes the marker and its accuracy circle from the map but leaves both fields set.
     */
    private void removeCurrentPositionMarker() {
        if (mCurrentPosMarker != null) {
            mCurrentPosMarker.remove();
        }
        if (mAccuracyShape != null) {
            mAccuracyShape.remove();
        }
    }

    /**
     * Also clears mStartLocation, so getStartLocation returns null afterwards. Only the marker is
     * removed here; the circle drawn beside it goes away with mMap.clear() in clearMap.
     */
    private void removeCurrentStartMarker() {
        mStartLocation = null;
        if (mCurrentStartMarker != null) {
            mCurrentStartMarker.remove();
        }
    }

    /**
     * Same as the start version: clears mStopLocation and removes only the marker.
     */
    private void removeCurrentStopMarker() {
        mStopLocation = null;
        if (mCurrentStopMarker != null) {
            mCurrentStopMarker.remove();
        }
    }

    private void removeDirectionArrows() {
        if (mDirectionArrows != null && mDirectionArrows.size() > 0) {
            for (Marker marker : mDirectionArrows) {
                marker.remove();
            }
            mDirectionArrows.clear();
        }
    }

    private void removeLastPathSegment() {
        if (mLastPathSegment != null) {
            mLastPathSegment.remove();
            mLastPathSegment = null;
        }
    }

    /**
     * The id maps are cleared together with the markers, so getWayPointByMarker and
     * getSharePOIByMarker stop resolving removed markers.
     */
    private void removePois() {
        if (mPois != null && mPois.size() > 0) {
            for (Marker marker : mPois) {
                marker.remove();
            }
            mPois.clear();
            mMarker2WayPoint.clear();
            mMarker2SharePOI.clear();
        }
    }

    /**
     * Returns false for any result other than SUCCESS; the Play Services error dialog is shown
     * only when the error can be resolved by the user.
     */
    private static boolean servicesOK(FragmentActivity activity) {
        // Check if google play services is installed on the device
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int playService = availability.isGooglePlayServicesAvailable(activity);
        if (playService != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(playService)) {
                availability.getErrorDialog(activity, playService, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * The yellow pin's anchor places the point three quarters down the icon on the location. A 5
     * meter white circle marks the exact spot underneath.
     */
    private void showAsStartPosition(Location location) {
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        //Before creating a new icon, remove the one already on screen
        removeCurrentStartMarker();
        mStartLocation = location;

        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_icon_yellow))
                .anchor(0.5f, 0.75f)
                .draggable(false);

        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)   //set center
                .radius(5)   //set radius in meters
                .strokeColor(Color.BLACK)
                .fillColor(Color.WHITE)
                .strokeWidth(3);

        mMap.addCircle(circleOptions);
        mCurrentStartMarker = mMap.addMarker(options);
    }

    /**
     * Like the start pin but green with a red circle, and its info window opens right away.
     */
    private void showAsStopPosition(Location location) {
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        //Before creating a new icon, remove the one already on screen
        removeCurrentStopMarker();
        mStopLocation = location;

        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_icon_green))
                .anchor(0.5f, 0.75f)
                .draggable(false);

        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)   //set center
                .radius(5)   //set radius in meters
                .strokeColor(Color.GRAY)
                .fillColor(Color.RED)
                .strokeWidth(3);

        mMap.addCircle(circleOptions);
        mCurrentStopMarker = mMap.addMarker(options);

        mCurrentStopMarker.showInfoWindow();
    }

    /**
     * With the info blurb, the marker is a red pin. Otherwise, when the blue spot is off, it is an
     * arrow rotated to the bearing, or a plain dot when the bearing is 0 (unset). When the blue
     * spot is on, only the red pin is drawn, and otherwise the existing marker stays.
     */
    private void showCurrentPosition(LatLng latLng, double accuracy, Location location, boolean showInfoBlurb) {
        MarkerOptions options = new MarkerOptions()
                .position(latLng);

        if (showInfoBlurb == true) {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_icon_red))
                    .anchor(0.5f, 0.75f);
            options.draggable(false);
        } else {
            if ((mTrackerStateMgr.useBlueSpotOnMap() == false) && (location.getBearing() > 0)) {
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bluedotarrow))
                        .anchor(0.5f, 0.5f)
                        .draggable(false)
                        .rotation(location.getBearing());
            }
            else {
                if (mTrackerStateMgr.useBlueSpotOnMap() == false) {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bluedot))
                            .anchor(0.5f, 0.5f);
                    options.draggable(false);
                }
            }
        }

        //if the blue spot is on, do not draw the usual marker
        if (showInfoBlurb || (mTrackerStateMgr.useBlueSpotOnMap() == false)) {
            removeCurrentPositionMarker();
            mCurrentPosMarker = mMap.addMarker(options);
            // The circle radius is the accuracy in meters, e.g. an accuracy of 12.5 draws a 12.5 m
            // circle.
            mAccuracyShape = drawCircleCurrentPosition(latLng, accuracy);
        }

        if (showInfoBlurb) {
            // Safe to dereference, because showInfoBlurb true always runs the block above that
            // assigns the marker.
            mCurrentPosMarker.showInfoWindow();
        }
    }

    /**
     * Removes the tracked objects one by one, then mMap.clear() wipes what is not tracked, such as
     * the start, stop and shared-position circles. That also drops the tile overlay, so the saved
     * map type is applied again. Does nothing before setUpMap.
     */
    public void clearMap() {
        if (mMap != null) {
            removePois();
            removeDirectionArrows();
            removeCurrentStartMarker();
            removeCurrentStopMarker();
            clearPath();
            resetCurrentPositionMarker();

            mMap.clear();

            int mapType = mTrackerStateMgr.readMapType();
            setMapType(mapType);
        }
    }

    /**
     * Expects mPathSegments to exist, so it only works after setUpMap. Resetting
     * mLastAcceptedTrackLocation keeps the next extendPath from joining the old track.
     */
    public void clearPath() {
        for (Polyline pathSegment : mPathSegments) {
            if (pathSegment != null) {
                pathSegment.remove();
            }
        }
        mPathSegments.clear();

        mLastAcceptedTrackLocation = null;
        removeLastPathSegment();
    }

    /**
     * Arrows are created hidden, so this is the only way in this code to show them.
     */
    public void directionArrowsVisibility(boolean visible) {
        if (mDirectionArrows != null && mDirectionArrows.size() > 0) {
            for (Marker marker : mDirectionArrows) {
                marker.setVisible(visible);
            }
        }
    }

    /**
     * Opens a single-choice list with the saved type preselected. A tap applies and saves the type
     * through setMapType and closes the dialog; Cancel only reloads mSelectedMapType from the
     * preferences, since nothing was applied yet.
     */
    public void displaySelectMapTypeDialog() {
        //Read the last selected map type
        mSelectedMapType = mTrackerStateMgr.readMapType();

        String[] mapTypeChoice = mContext.getResources().getStringArray(R.array.array_goole_map_types);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.map_type_prompt)
                .setSingleChoiceItems(mapTypeChoice, mSelectedMapType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each index maps to the same value; an index outside 0 to 4 keeps the
                        // previous selection.
                        switch (which) {
                            case 0:
                                mSelectedMapType = 0;
                                break;

                            case 1:
                                mSelectedMapType = 1;
                                break;

                            case 2:
                                mSelectedMapType = 2;
                                break;

                            case 3:
                                mSelectedMapType = 3;
                                break;

                            case 4:
                                mSelectedMapType = 4;
                                break;
                        }
                        setMapType(mSelectedMapType);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mSelectedMapType = mTrackerStateMgr.readMapType();
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Converts the screen pixel to coordinates and returns the distance in meters to the camera
     * target, e.g. 0 for the pixel at the map's center.
     */
    public float distanceScreenPointToMapCenter(int x, int y) {
        Point pos = new Point(x, y);
        LatLng latLng = mMap.getProjection().fromScreenLocation(pos);
        Location floatingMarker = new Location("loc1");
        floatingMarker.setLatitude(latLng.latitude);
        floatingMarker.setLongitude(latLng.longitude);

        LatLng mapLoc = getMapCenter();
        Location mapCenter = new Location("center");
        mapCenter.setLatitude(mapLoc.latitude);
        mapCenter.setLongitude(mapLoc.longitude);

        float dist = mapCenter.distanceTo(floatingMarker);
        return dist;
    }

    /**
     * Draws the whole path as one polyline with a highlight on its last leg, adds start and stop
     * pins when there are at least two points, and places direction arrows. A segmentColor of -1
     * means the saved track color. Returns the main polyline id, or null for a null path.
     */
    public String drawPath(List<Location> path, boolean showStartHere, boolean showStopHere, int segmentColor) {
        String segmentID = null;

        if (path != null) {
            ArrayList<LatLng> pathPoints = new ArrayList<>();
            float pathLength = 0.0f;

            for (int i = 0; i < path.size(); i++) {
                Location loc = path.get(i);

                // Sums the distances between consecutive points to get the total path length in
                // meters.
                if (i < path.size() - 1) {
                    pathLength += loc.distanceTo(path.get(i + 1));
                }

                pathPoints.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
            }

            ArrayList<LatLng> lastSegmentPoints = new ArrayList<>();

            // With fewer than two points the highlight list stays empty and drawPointList draws no
            // highlight.
            if (path.size() >= 2) {
                Location startLoc = path.get(path.size() - 2);
                LatLng startLatLng = new LatLng(startLoc.getLatitude(), startLoc.getLongitude());
                lastSegmentPoints.add(startLatLng);

                Location endLoc = path.get(path.size() - 1);
                LatLng endLatLng = new LatLng(endLoc.getLatitude(), endLoc.getLongitude());
                lastSegmentPoints.add(endLatLng);
            }

            if (segmentColor == -1) {
                segmentColor = mTrackerStateMgr.getTrackColor();
            }

            segmentID = drawPointList(pathPoints, lastSegmentPoints, segmentColor);

            if (pathPoints.size() >= 2) {
                if (showStartHere == true) {
                    showAsStartPosition(path.get(0));
                }

                if (showStopHere == true) {
                    showAsStopPosition(path.get(path.size() - 1));
                }
            }


            // Spaces arrows at one tenth of the length, rounded down. For example 1234 m gives 123
            // m, so roughly ten arrows. Under 10 m the spacing is 0, and drawPathArrows then puts
            // an arrow at every eligible point.
            float arrowDistance = pathLength / 10;
            arrowDistance = (float) Math.floor(arrowDistance);

            drawPathArrows(path, arrowDistance);
        }

        return segmentID;
    }

    /**
     * Walks the points from index 1 and adds up each step's distance. Once the sum reaches
     * pathDistWithoutArrows, an arrow goes on the step's starting point and the sum resets. With
     * 50 m steps and a limit of 120, the sums run 50, 100, 150, so the arrow lands on the third
     * step's start. Needs more than two points and the arrow list from setUpMap.
     */
    public void drawPathArrows(List<Location> path, float pathDistWithoutArrows) {
        if (path != null) {
            if (path.size() > 2) {
                Location firstLoc = path.get(1);
                float pathLength = 0.0f;

                for (int i = 2; i < path.size(); i++) {
                    Location nextLoc = path.get(i);
                    pathLength += firstLoc.distanceTo(nextLoc);

                    //draw an arrow every pathDistWithoutArrows meters
                    if (pathLength >= pathDistWithoutArrows) {
                        float bearing = firstLoc.getBearing();
                        // A bearing of 0 or less counts as missing, so the direction is computed
                        // from the step itself, with offset 90 making 0 point north.
                        if (bearing <= 0) {
                            bearing = (float) getRotation(firstLoc, nextLoc, 90);
                        }

                        //Draw the next
                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(firstLoc.getLatitude(), firstLoc.getLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_arrowpath))
                                .anchor(0.5f, 0.5f)
                                .draggable(false)
                                .rotation(bearing);
                        Marker marker = mMap.addMarker(options);
                        marker.setVisible(false);
                        mDirectionArrows.add(marker);

                        pathLength = 0.0f;
                    }

                    firstLoc = nextLoc;
                }
            }
        }
    }

    /**
     * Draws a two-point line in the saved track color. It is tracked for clearPath but is not
     * clickable and does not move mLastAcceptedTrackLocation.
     */
    public void drawPathSegment(Location start, Location end) {
        LatLng startLatLng = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng endLatLng = new LatLng(end.getLatitude(), end.getLongitude());
        int segmentColor = mTrackerStateMgr.getTrackColor();

        Polyline segment = mMap.addPolyline(new PolylineOptions()
                .add(startLatLng, endLatLng)
                .width(getSegmentForegroundThickness())
                .color(segmentColor));

        //Keep track of the drawn segments
        mPathSegments.add(segment);
    }

    /**
     * Does nothing without the fine location permission; with it, showDot turns the platform's
     * my-location layer on or off.
     */
    public void enableMyLocation(boolean showDot) {
        if (ContextCompat.checkSelfPermission(TrackMyTrip.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(showDot);
        }
    }

    /**
     * Handles three cases, and always returns true. (1) The tracker is active, a previous point
     * exists and there are at most two new points: only a highlight from that previous point
     * through the new ones. (2) The tracker is active with three or more points: a main line
     * through all but the last point and a highlight over the last two. (3) Anything else: the
     * whole list as a main line with no highlight. For example, five points while tracking give a
     * main line through points 0 to 3 and a highlight from 3 to 4, and point 3 becomes
     * mLastAcceptedTrackLocation.
     */
    public boolean extendPath(List<Location> trackPath, boolean trackerActive) {
        // Copies the caller's list before reading it.
        List<Location> locations = new ArrayList<>(trackPath);
        ArrayList<LatLng> mainSegmentPoints = new ArrayList<>();
        ArrayList<LatLng> lastSegmentPoints = null;

        //Add straight to the current point
        if ((locations.size() <= 2) && (mLastAcceptedTrackLocation != null) && (trackerActive == true)) {
            removeLastPathSegment();
            lastSegmentPoints = new ArrayList<>();
            lastSegmentPoints.add(mLastAcceptedTrackLocation);

            for (int i = 0; i < locations.size(); i++) {
                Location loc = locations.get(i);
                lastSegmentPoints.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
            }
        } else if ((locations.size() >= 3) && (trackerActive == true)) {
            //Draw main segments
            removeLastPathSegment();

            for (int i = 0; i < locations.size() - 1; i++) {
                Location loc = locations.get(i);
                mainSegmentPoints.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
            }

            //draw short segment from last 2
            lastSegmentPoints = new ArrayList<>();
            Location startLoc = locations.get(locations.size() - 2);
            lastSegmentPoints.add(new LatLng(startLoc.getLatitude(), startLoc.getLongitude()));
            Location endLoc = locations.get(locations.size() - 1);
            lastSegmentPoints.add(new LatLng(endLoc.getLatitude(), endLoc.getLongitude()));
        } else {
            //Remove the current segment and re-draw the entire path
            for (int i = 0; i < locations.size(); i++) {
                Location loc = locations.get(i);
                mainSegmentPoints.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
            }
            lastSegmentPoints = null;
            removeLastPathSegment();
        }

        int segmentForegroundColor = mTrackerStateMgr.getTrackColor();
        // In the first case mainSegmentPoints is empty, so mLastAcceptedTrackLocation stays at the
        // earlier point and later short updates keep starting there.
        drawPointList(mainSegmentPoints, lastSegmentPoints, segmentForegroundColor);

        return true;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public LatLng getLocationFromPoint(Point pos) {
        LatLng location = mMap.getProjection().fromScreenLocation(pos);
        return location;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * The camera target, i.e. the coordinates at the map's center.
     */
    public LatLng getMapCenter() {
        return mMap.getCameraPosition().target;
    }

    /**
     * Starts a ReverseGeocodingTask; the callback runs later on the UI thread, with the formatted
     * or raw result as chosen by formatted.
     */
    public void getReverseGeocode(LatLng location, IMapsAsyncResult resultCallback, boolean formatted) {
        ReverseGeocodingTask revGeocodingTask = new ReverseGeocodingTask(mContext, resultCallback, formatted);
        revGeocodingTask.execute(location);
    }

    /**
     * Resolves ids registered by showSharePOI; returns null for unknown ids or after removePois.
     */
    public SharePOI getSharePOIByMarker(String id) {
        return mMarker2SharePOI.get(id);
    }

    public Location getStartLocation() {
        return mStartLocation;
    }

    public Location getStopLocation() {
        return mStopLocation;
    }

    /**
     * Resolves ids registered by showPOI; returns null for unknown ids or after removePois.
     */
    public WayPoint getWayPointByMarker(String id) {
        return mMarker2WayPoint.get(id);
    }

    /**
     * Synchronized together with setZoomLevel.
     */
    public synchronized float getZoomLevel() {
        return mZoom;
    }

    /**
     * Always records the location, even before the map is set. The camera moves only when
     * forceLocation is set, at the current mZoom. addPin then draws the position marker, or else
     * hides it through hideCurrentPosition(false).
     */
    public void gotoLocation(Location loc, boolean forceLocation, boolean animate, boolean addPin, boolean showInfoBlurb) {
        mCurrentLocation = loc;

        mCurrentLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        mAccuracy = loc.getAccuracy();

        if (mMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, getZoomLevel());

            if (forceLocation) {
                if (animate) {
                    mMap.animateCamera(cameraUpdate);
                } else {
                    mMap.moveCamera(cameraUpdate);
                }
            }

            if (addPin) {
                showCurrentPosition(mCurrentLatLng, mAccuracy, mCurrentLocation, showInfoBlurb);
            } else {
                hideCurrentPosition(false);
            }
        }
    }

    //Hide the current position marker ONLY if the tracker is still active
    public void hideCurrentPosition(boolean force) {
        // Without force, the marker is removed only while the tracker is active, so an idle
        // tracker keeps its last position visible.
        if ((mTrackerStateMgr.isTrackerActive() == true) ||
                (force == true)) {
            removeCurrentPositionMarker();
        }
    }

    /**
     * Compares marker ids; false when no current-position marker exists.
     */
    public boolean isCurrentPosMarker(String markerID) {
        if (mCurrentPosMarker != null) {
            if (mCurrentPosMarker.getId().equals(markerID)) {
                return true;
            }
        }

        return false;
    }

    public boolean isStartMarker(String markerID) {
        if (mCurrentStartMarker != null) {
            if (mCurrentStartMarker.getId().equals(markerID)) {
                return true;
            }
        }

        return false;
    }

    public boolean isStopMarker(String markerID) {
        if (mCurrentStopMarker != null) {
            if (mCurrentStopMarker.getId().equals(markerID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Swaps the current-position marker for the neutral position icon at the same spot.
     * removeCurrentPositionMarker also removes the accuracy circle, and no new circle is drawn.
     */
    public void resetCurrentPositionMarker() {
        if (mCurrentPosMarker != null) {
            MarkerOptions options = new MarkerOptions()
                    .position(mCurrentPosMarker.getPosition())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_marker))
                    .anchor(0.5f, 0.5f)
                    .draggable(false);

            removeCurrentPositionMarker();
            mCurrentPosMarker = mMap.addMarker(options);
        }
    }

    /**
     * Removes any earlier tile overlay, saves the type, then sets 0 normal, 1 satellite, 2 hybrid,
     * 3 terrain or 4 none. Any other value is still saved but shows the normal map. Does nothing
     * before setUpMap.
     */
    public void setMapType(int mapType) {
        if (mMap != null) {
            if (mSelectedTileOverlay != null) {
                mSelectedTileOverlay.remove();
            }
            mTrackerStateMgr.saveMapType(mapType);

            //Adjust the map type to the selected one
            int googleMapType = GoogleMap.MAP_TYPE_NORMAL;

            switch (mapType) {
                case 0:
                    googleMapType = GoogleMap.MAP_TYPE_NORMAL;
                    break;

                case 1:
                    googleMapType = GoogleMap.MAP_TYPE_SATELLITE;
                    break;

                case 2:
                    googleMapType = GoogleMap.MAP_TYPE_HYBRID;
                    break;

                case 3:
                    googleMapType = GoogleMap.MAP_TYPE_TERRAIN;
                    break;

                case 4:
                    googleMapType = GoogleMap.MAP_TYPE_NONE;
                    break;
            }

            mMap.setMapType(googleMapType);

            // Type 4 turns off the base map and draws 256 by 256 pixel tiles from the OSM tile URL
            // instead.
            if (mapType == 4) {
                String tileProv = TrackMyTrip.MAPQUEST_MAPNIK_TILE_PROVIDER_URL;

                if (mapType == 4) {
                    tileProv = TrackMyTrip.OSM_MAPNIK_TILE_PROVIDER_URL;
                }

                CustomUrlTileProvider tileProvider = null;
                tileProvider = new CustomUrlTileProvider(mContext, 256, 256, tileProv);
                // A zIndex of -1 puts these tiles below tile overlays with the default zIndex 0.
                mSelectedTileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(-1));
            }
        }
    }

    public void setTrackClickCallback(MapWrapper.IMapTrackClickCallback callback) {
        mPolyLineClickCallback = callback;
    }

    /**
     * Order matters. The map and listeners are set first, and the zoom is set to 16, which also
     * overwrites the saved preferred zoom. The Play Services check then throws MapException on
     * failure, before the collections exist. Next come the saved map type and traffic setting. The
     * collections are created just before clearMap, which needs them. Any throwable is rethrown
     * unchanged through sneakyThrow.
     */
    public void setUpMap(GoogleMap map) throws MapException {
        try {
            mMap = map;

            //Adjust the info window
            ImageInfoWindowAdapter adapter = new ImageInfoWindowAdapter(this, mContext);
            // The same adapter draws the info windows and handles clicks on them.
            mMap.setInfoWindowAdapter(adapter);

            mMap.setOnInfoWindowClickListener(adapter);

            //Disable the zoom controls and the Google location button
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            enableMyLocation(mTrackerStateMgr.useBlueSpotOnMap());

            setZoomLevel(16.0f);

            mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                @Override
                public void onPolylineClick(Polyline polyline) {
                    //Process here the click on the track
                    Log.d(LOGTAG, "Clicked on polyline " + polyline.getId());

                    if (mPolyLineClickCallback != null) {
                        mPolyLineClickCallback.onTrackClick(polyline.getId());
                    }
                }
            });

            //Make sure the Google Play Services are OK before using them
            if (!servicesOK(mActivity)) {
                throw new MapException(mContext.getResources().getString(R.string.error_playservices_not_available));
            }

            //Add Listeners
            if (mMarkerDraggedListener != null) {
                mMap.setOnMarkerDragListener(mMarkerDraggedListener);
            }

            //read the last selected map type from the phone's configuration
            mSelectedMapType = mTrackerStateMgr.readMapType();

            setMapType(mSelectedMapType);
            showTrafficOverlay(mTrackerStateMgr.isTrafficOverlayEnabled());

            mPois = new ArrayList<>();
            mMarker2WayPoint = new HashMap<>();
            mMarker2SharePOI = new HashMap<>();
            mDirectionArrows = new ArrayList<>();
            // Must come before clearMap, because clearPath iterates mPathSegments and removePois
            // clears the marker maps.
            initPathSegments();

            //clear the map from left-over tracks
            clearMap();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Saves the new zoom and animates the camera to it; mMap must already be set.
     */
    public synchronized void setZoomLevel(float newZoomLevel) {
        mZoom = newZoomLevel;
        mTrackerStateMgr.saveMapPreferedZoom(mZoom);
        mMap.animateCamera(CameraUpdateFactory.zoomTo(mZoom));
    }

    public void showPOI(WayPoint wayPoint, boolean showInfoBlurb, boolean draggable) {
        // A waypoint whose location converts to null is skipped without a marker.
        final Location location = wayPoint.getLocation().toLocation();
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            MarkerOptions options = new MarkerOptions()
                    .title(wayPoint.getTitle())
                    .position(latLng)
                    .flat(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_icon_red))
                    .anchor(0.5f, 0.75f)
                    .draggable(draggable);

            final Marker marker = mMap.addMarker(options);
            // The marker id is the key the drag listener and getWayPointByMarker use, and
            // draggable decides whether drag events reach mMarkerDraggedListener.
            mMarker2WayPoint.put(marker.getId(), wayPoint);
            mPois.add(marker);

            if (showInfoBlurb == true) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * removePois clears shared-position markers too, so this replaces every POI marker on the map.
     */
    public void showPointsOfInterest(List<WayPoint> wayPoints, boolean draggable) {
        removePois();

        for (WayPoint wp : wayPoints) {
            showPOI(wp, false, draggable);
        }
    }

    //contact position
    public void showSharePOI(final SharePOI sharePOI, boolean animate, boolean centerMap) {
        if (mMap != null) {
            if (centerMap == true) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(sharePOI.getLatitude(), sharePOI.getLongitude()), getZoomLevel());

                if (animate) {
                    mMap.animateCamera(cameraUpdate);
                } else {
                    mMap.moveCamera(cameraUpdate);
                }
            }

            LatLng latLng = new LatLng(sharePOI.getLatitude(), sharePOI.getLongitude());
            MarkerOptions options = new MarkerOptions()
                    .position(latLng);

            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_icon_red))
                    .anchor(0.5f, 0.75f)
                    .draggable(false);

            Marker marker = mMap.addMarker(options);
            drawCircleCurrentPosition(latLng, sharePOI.getAccuracy());

            mMarker2SharePOI.put(marker.getId(), sharePOI);
            mPois.add(marker);
        }
    }

    public void showTrafficOverlay(boolean show) {
        // Needs mMap set; no null check here.
        mMap.setTrafficEnabled(show);
    }

    /**
     * Steps mZoom by exactly one level, e.g. 16 to 17, saves it and animates there; no range is
     * enforced in this method.
     */
    public void zoomIn() {
        mZoom = mZoom + 1;
        mTrackerStateMgr.saveMapPreferedZoom(mZoom);
        mMap.animateCamera(CameraUpdateFactory.zoomTo(mZoom));
    }

    public void zoomOut() {
        // Steps down one level, e.g. 16 to 15, with the same saving and animation as zoomIn.
        mZoom = mZoom - 1;
        mTrackerStateMgr.saveMapPreferedZoom(mZoom);
        mMap.animateCamera(CameraUpdateFactory.zoomTo(mZoom));
    }

    //Rethrows any throwable without the need to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
        // as is. The RuntimeException return type only lets callers write throw sneakyThrow(t);
        // the method never returns.
        throw (T) thrown;
    }

}
