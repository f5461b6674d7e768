/*
 * Collects parse events into the GPXObject handed over by startParsing. Every add method
 * dereferences that object, so startParsing must be called first.
 */
package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import com.garlenix.android.tmt.geotools.sax.parser.GeoPointer;
import com.garlenix.android.tmt.geotools.sax.parser.PointOfInterest;

public class GPXModelImpl implements IGPXModel {
	
	private GPXObject gpxObject;
	
	public GPXModelImpl() {
	}
	
	@Override
	public void addRoute(GPXRoute route) {
		gpxObject.setRoute(route);
	}

	@Override
	public void addTrack(GPXTrack track) {
		gpxObject.setTrack(track);
	}

	@Override
	public void addTrackPoint(GeoPointer pointOfInterest) {
		// Track points go to the object's current track, so a track must be set before the first
		// point arrives.
		GPXTrack track = gpxObject.getTrack();
		track.addGeoPointer(pointOfInterest);
	}

	@Override
	public void addTrackSegment(GPXSegment segment) {
		gpxObject.addSegment(segment);
	}

	@Override
	public void addWayPoint(PointOfInterest pointOfInterest) {
		gpxObject.addPoint( pointOfInterest );
	}

	@Override
	public void startParsing(GPXObject gpxObject) {
		this.gpxObject = gpxObject;
	}
	
	@Override
	public void finishedParsing() {
	}
	
	/**
	 * Returns null until startParsing has run.
	 */
	public GPXObject getGPXObject() {
		return gpxObject;
	}

}
