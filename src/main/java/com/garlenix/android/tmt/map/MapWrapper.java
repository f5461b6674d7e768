/*
 * Forwards map operations to a GoogleMapWrapper that the constructor builds over the given
 * SupportMapFragment. If there is no fragment, or building the delegate throws MapException, the
 * delegate stays null. Most methods also need the delegate's GoogleMap to be non-null, so calls
 * made before the map is ready are dropped or return a fallback (null, -1.0f, false or 16.0f).
 * drawTrack cuts one flat location list into per-segment paths. setUpMap hands the GoogleMap to
 * the delegate and creates the button controller.
 */
package com.garlenix.android.tmt.map;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garlenix.android.tmt.api.IMapsAsyncResult;
import com.garlenix.android.tmt.exception.MapException;
import com.garlenix.android.tmt.map.google.GoogleMapWrapper;
import com.garlenix.android.tmt.map.google.MapButtonController;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.rtt.SharePOI;

import java.util.ArrayList;
import java.util.List;

/**
 * class for handling various map api.
 * <p>
 * currently only google map is supported
 */

public class MapWrapper {

	private static final String LOGTAG = "MapWrapper";
	
	private final FragmentActivity mActivity;
	private Context mContext;
	private Fragment mFragment;
	
	/**
	 * Replaced by a new controller on each setUpMap call, built with the caller's context and
	 * position layout plus this wrapper.
	 */
	private MapButtonController mZoomController;
	
    /**
     * Registered through setTrackClickCallback, which only passes it on to the delegate.
     */
    public interface IMapTrackClickCallback {
        void onTrackClick(String cookie);
    }
	
	/**
	 * Draws each segment as its own path and keeps the cookie of the last path drawn. The result
	 * is null if no segment was drawn, for example when segments is empty or the map is
	 * unavailable. The start marker goes only on segment 0 and the end marker only on the last
	 * segment. With three segments and both flags true, segment 0 gets the start marker, segment 2
	 * gets the end marker and segment 1 gets neither.
	 */
	public String drawTrack(List<Segment> segments, List<Location> locations, 
			List<WayPoint> points, boolean startMarker, boolean endMarker, boolean animate, 
			int color) {
		String returnCookie = null;
		
		if (mMapWrapper != null && segments != null && locations != null && mMapWrapper.getMap() != null) {
			
			int segmentNo = 0;
			
			for (Segment s : segments) {
				ArrayList<Location> locs = new ArrayList<Location>();
				
				// a stop index of -1 means the segment runs to the last location
				int stopIdx = (s.getStopIdx() == -1 ? locations.size()-1 : s.getStopIdx());
				// The range is inclusive at both ends. With 10 locations, startIdx 2 and stopIdx
				// -1, indices 2 through 9 are copied. An index past the end of locations makes get
				// throw IndexOutOfBoundsException.
				for (int i = s.getStartIdx(); i <= stopIdx; i++) {
					locs.add(locations.get(i));
				}
				
				// Each iteration overwrites the cookie, so only the final segment's cookie is
				// returned.
				returnCookie = mMapWrapper.drawPath(locs, (segmentNo == 0 && startMarker), 
						(segmentNo == segments.size()-1 && endMarker), color);
				
				segmentNo++;
			}
		}
		
		// Waypoints are shown even when segments or locations is null, but an empty list is
		// skipped.
		if (mMapWrapper != null && points != null && points.size() > 0 && mMapWrapper.getMap() != null) {
			mMapWrapper.showPointsOfInterest(points, animate);
		}
		
		return returnCookie;
	}
	   
	public void zoomToBoundingBox(LatLngBounds box, int widthInPixels, int heightInPixels, int minZoomLevel, boolean animate) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.zoomToBoundingBox(box, widthInPixels, heightInPixels, minZoomLevel, animate);
		}
	}

	/**
	 * Uses color -1 and discards the cookie that the seven-argument version returns.
	 */
	public void drawTrack(List<Segment> segments, List<Location> locations, 
			List<WayPoint> points, boolean startMarker, boolean endMarker, boolean animate) {
		this.drawTrack(segments, locations, points, startMarker, endMarker, animate, -1);
	}

	/**
	 * posX is forwarded unchanged, and the delegate decides its meaning.
	 */
	public void zoomToBoundingBox(List<Location> locs, int widthInPixel, int heightInPixel, int posX, boolean animated) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.zoomToBoundingBox(locs, widthInPixel, heightInPixel, posX, animated);
		}
	}

	public void zoomToBoundingBox(List<Location> locs, boolean animated) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.zoomToBoundingBox(locs, animated);
		}
	}

	/**
	 * Builds the delegate at once, so the map is usable only if df is a SupportMapFragment. The
	 * cast is outside the caught MapException, so another fragment type throws ClassCastException.
	 * Both mActivity and mContext hold the activity.
	 */
	public MapWrapper(FragmentActivity activity, Fragment df) {
		mActivity = activity;
		mContext = activity;
		mFragment = df;
		initMapFragment();
	}
	
	/**
	 * Null when no fragment was given or initialization failed; each public method checks it
	 * before forwarding.
	 */
	private GoogleMapWrapper mMapWrapper;

	private void initMapFragment() {
		if (mFragment != null) {
			try {
				mMapWrapper = new GoogleMapWrapper(mActivity, (SupportMapFragment)mFragment);
			} catch (MapException ex) {
				Log.e(LOGTAG, "Google maps couldn't be initilized. Maybe Playservices not installed!");
			}
		}
	}
	
	public void changeMapType() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.displaySelectMapTypeDialog();
		}
	}
	
	public void clearMap() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.clearMap();
		}
	}
	
	public void clearPath() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.clearPath();
		}
	}
	
	public void directionArrowsVisibility(boolean visible) {
		if (mMapWrapper != null) {
			mMapWrapper.directionArrowsVisibility(visible);
		}
	}
	
	/**
	 * Returns -1.0f as the fallback when the delegate or its map is missing.
	 */
	public float distanceScreenPointToMapCenter(int screenX, int screenY) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			return mMapWrapper.distanceScreenPointToMapCenter(screenX, screenY);
		}
		
		return -1.0f;
	}
	
	public void drawPathSegment(Location lastPos, Location newPos) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.drawPathSegment(lastPos, newPos);
		}
	}
	
	public void enableMyLocation(boolean enabled) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.enableMyLocation(enabled);
		}
	}
	
	public void extendPath(List<Location> locations, boolean show) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.extendPath(locations, show);
		}
	}
	
	public LatLng getLocationFromPoint(Point screenPoint) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			return mMapWrapper.getLocationFromPoint(screenPoint);
		}

		return null;
	}
	
	public com.google.android.gms.maps.GoogleMap getMap() {
		return mMapWrapper != null ? mMapWrapper.getMap() : null;
	}

	public LatLng getMapCenter() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			return mMapWrapper.getMapCenter();
		}

		return null;
	}
	
	/**
	 * True means only that the request was handed to the delegate; the geocoding result arrives
	 * later through onResult.
	 */
	public boolean getReverseGeocode(LatLng center, IMapsAsyncResult onResult, boolean useMapApi) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.getReverseGeocode(center, onResult, useMapApi);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Falls back to zoom level 16.0f when no map is available.
	 */
	public float getZoomLevel() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			return mMapWrapper.getZoomLevel();
		}
		return 16.0f;
	}
	
	public void gotoLocation(Location loc, boolean lockPos, boolean centerOnly, boolean dropPin, boolean animated) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.gotoLocation(loc, lockPos, centerOnly, dropPin, animated);
		}
	}
	
	public void hideCurrentPosition(boolean animate) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.hideCurrentPosition(true);
		}
	}

	public void resetCurrentPositionMarker() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.resetCurrentPositionMarker();
		}
	}
	
	public void setMapType(int mapType) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.setMapType(mapType);
		}
	}

    /**
     * Checks only the delegate, not its map, so the callback can be set before the map is ready.
     */
    public void setTrackClickCallback(IMapTrackClickCallback cb) {
        if (mMapWrapper != null) {
            mMapWrapper.setTrackClickCallback(cb);
        }
    }

	/**
	 * The controller is created even when the delegate is null. setUpMap on the delegate is the
	 * step that passes the GoogleMap down.
	 */
	public void setUpMap(Context context, View currentPosLayout, GoogleMap gm) throws MapException {
        mZoomController = new MapButtonController(context, currentPosLayout, this);
		if (mMapWrapper != null) {
			mMapWrapper.setUpMap(gm);
		}
	}
	
	public void setZoomLevel(float zoomLevel) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.setZoomLevel(zoomLevel);
		}
	}
	
	public void showPOI(WayPoint poi, boolean clear, boolean animate) {
		// A null poi is ignored instead of being forwarded.
		if (mMapWrapper != null && poi != null && mMapWrapper.getMap() != null) {
			mMapWrapper.showPOI(poi, clear, animate);
		}
	}
	
	/**
	 * Unlike drawTrack, an empty list is still forwarded; only null is filtered out.
	 */
	public void showPointsOfInterest(List<WayPoint> pois, boolean highlight) {
		if (mMapWrapper != null && pois != null && mMapWrapper.getMap() != null) {
			mMapWrapper.showPointsOfInterest(pois, highlight);
		}
	}
	
	/**
	 * poi itself is not null-checked here and goes straight to the delegate.
	 */
	public void showSharePOI(SharePOI poi, boolean highlight, boolean gotoLocation) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.showSharePOI(poi, highlight, gotoLocation);
		}
	}
	
	public void showTrafficOverlay(boolean toggle) {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.showTrafficOverlay(toggle);
		}
	}
	
	public void zoomIn() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.zoomIn();
		}
	}

	public void zoomOut() {
		if (mMapWrapper != null && mMapWrapper.getMap() != null) {
			mMapWrapper.zoomOut();
		}
	}
	
}
