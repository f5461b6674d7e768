package com.garlenix.android.tmt.geotools.sax.parser;

/**
 * One parsed GPX point (trkpt, rtept or wpt): lat and lon from its attributes, ele, the raw time
 * text, and the speed, accuracy and bearing extensions. Values that are not in the file stay 0,
 * and the time stays null.
 */
public class GeoPointer {

	private double latitude;
	private double longitude;
	private double elevation = 0;
	private String time;
	private float speed = 0;
	private float accuracy = 0;
	private float bearing = 0;

	public GeoPointer(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

}
