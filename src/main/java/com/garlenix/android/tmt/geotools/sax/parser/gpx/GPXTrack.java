package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import com.garlenix.android.tmt.geotools.sax.parser.GeoPointer;

import java.util.Vector;

/**
 * The points of one trk, in file order across all its segments.
 */
public class GPXTrack {

	private Vector<GeoPointer> geoPoints = new Vector<GeoPointer>();

	public GPXTrack() {
	}

	public void addGeoPointer(GeoPointer geoPointer) {
		geoPoints.add(geoPointer);
	}

	public Vector<GeoPointer> getGeoPoints() {
		return geoPoints;
	}

}
