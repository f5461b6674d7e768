package com.garlenix.android.tmt.gis;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A utility class for determination of the various GIS related
 * calculations such as bounding box and center point of a collection
 * of points.
 *
 */
public class GisUtils {

	/**
	 * Determine the bounding box of a list of lat/lon points.
	 * 
	 * @param points list of points
	 * @return the bounding box
	 */
	public static LatLonBoundingBox calcBoundingBox(List <Location> points) {
		double minLat = Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;
		// The starting value is -MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is the
		// smallest positive double and would mask negative coordinates. An empty list returns an
		// inverted box with min greater than max.
		double maxLat = -Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE;

		for (Location p : points) {
			minLat = Math.min(minLat, p.getLatitude());
			minLon = Math.min(minLon, p.getLongitude());
			maxLat = Math.max(maxLat, p.getLatitude());
			maxLon = Math.max(maxLon, p.getLongitude());
		}

		return new LatLonBoundingBox(minLat, maxLat, minLon, maxLon);
	}

	/**
	 * Determine the center point of a list of lat/lon points.
	 * 
	 * @param points list of points
	 * @return the center point location
	 */
	public static Location calcCenterPoint(List <Location> points) {
		double x = 0;
		double y = 0;
		double z = 0;

		// Each point is averaged as a unit vector on the sphere, so the antimeridian does not
		// split the result. For example, longitudes 179 and -179 on the equator give a center near
		// ±180, where a plain average would give 0.
		for (Location p : points) {
			double latitude = Math.toRadians(p.getLatitude());
			double longitude = Math.toRadians(p.getLongitude());
			x += Math.cos(latitude) * Math.cos(longitude);
			y += Math.cos(latitude) * Math.sin(longitude);
			z += Math.sin(latitude);
		}

		// An empty list makes this 0/0, so the center gets NaN coordinates.
		x = x / points.size();
		y = y / points.size();
		z = z / points.size();

		double resultLongitude = Math.atan2(y, x);
		double hyp = Math.sqrt(x * x + y * y);
		double resultLatitude = Math.atan2(z, hyp);

		LatLng center = new LatLng(Math.toDegrees(resultLatitude),
				Math.toDegrees(resultLongitude));

		Location loc = new Location("Center");
		loc.setLatitude(center.latitude);
		loc.setLongitude(center.longitude);
		
		return loc;
	}

}
