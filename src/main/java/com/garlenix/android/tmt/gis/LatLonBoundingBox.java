/*
 * Holds four public, mutable bounds; the constructor takes latitude min and max before longitude
 * min and max and stores them unchanged.
 */
package com.garlenix.android.tmt.gis;

/**
 * A bounding box of lat/lon points (degrees).
 */
public class LatLonBoundingBox {
	public double lat_min;
	public double lat_max;
	public double lon_min;
	public double lon_max;

	public LatLonBoundingBox(double latMin, double latMax, double lonMin, double lonMax) {
		this.lat_min = latMin;
		this.lat_max = latMax;
		this.lon_min = lonMin;
		this.lon_max = lonMax;
	}
}
