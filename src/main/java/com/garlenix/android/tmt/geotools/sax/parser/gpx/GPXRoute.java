package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import com.garlenix.android.tmt.geotools.sax.parser.GeoPointer;

import java.util.Vector;

/**
 * The rtept points of one rte, in file order.
 */
public class GPXRoute {

	private Vector<GeoPointer> geoPoints = new Vector<GeoPointer>();

	public GPXRoute() {
	}

	public void addGeoPointer(GeoPointer geoPointer) {
		geoPoints.add(geoPointer);
	}

	public Vector<GeoPointer> getGeoPoints() {
		return geoPoints;
	}

}
