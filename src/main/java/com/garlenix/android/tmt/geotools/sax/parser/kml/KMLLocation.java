package com.garlenix.android.tmt.geotools.sax.parser.kml;

/**
 * One parsed KML position. The constructors take the values in KML tuple order, longitude first
 * ("lon,lat,alt" in coordinates, "lon lat alt" in gx:coord). Speed, bearing and accuracy stay 0
 * until set; createdAt holds the raw when text.
 */
public class KMLLocation {

	private double longitude;
	private double latitude;
	private float altitude = 0;
	private float speed = 0;
	private float bearing = 0;
	private float accuracy = 0;
	private String createdAt;

	public KMLLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public KMLLocation(double longitude, double latitude, float altitude) {
		this(longitude, latitude);
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public float getBearing() {
		return bearing;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

}
