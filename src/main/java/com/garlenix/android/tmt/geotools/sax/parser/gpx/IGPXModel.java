/*
 * Receiver for parse results: startParsing supplies the GPXObject to fill, and the add methods
 * pass in waypoints, segments, track points, tracks and routes. finishedParsing ends the run.
 */
package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import com.garlenix.android.tmt.geotools.sax.parser.GeoPointer;
import com.garlenix.android.tmt.geotools.sax.parser.ISAXModel;
import com.garlenix.android.tmt.geotools.sax.parser.PointOfInterest;

public interface IGPXModel extends ISAXModel {

	public void startParsing( GPXObject gpxObject );
	public void addWayPoint(PointOfInterest pointOfInterest);
	public void addTrackSegment(GPXSegment segment);
	public void addTrackPoint(GeoPointer pointOfInterest);
	public void addTrack(GPXTrack track);
	public void addRoute(GPXRoute route);
	public void finishedParsing();

}
