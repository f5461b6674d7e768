package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import com.garlenix.android.tmt.geotools.sax.parser.PointOfInterest;

import java.util.Vector;

/**
 * What a GPX file holds: the parser sets name, description and date (from metadata, or the trk
 * when metadata has none) and type (the trk type); the model adds the track, route, segments and
 * waypoints as they are reported.
 */
public class GPXObject {

	private String name;
	private String descr;
	private String date;
	private String type;
	private GPXTrack track;
	private GPXRoute route;
	private Vector<GPXSegment> trackSegments = new Vector<GPXSegment>();
	private Vector<PointOfInterest> points = new Vector<PointOfInterest>();

	public GPXObject() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	/**
	 * The raw time text of the file's metadata.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The trk type, which this app writes as its activity number.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public GPXTrack getTrack() {
		return track;
	}

	public void setTrack(GPXTrack track) {
		this.track = track;
	}

	public void setRoute(GPXRoute route) {
		this.route = route;
	}

	public Vector<GPXSegment> getTrackSegments() {
		return trackSegments;
	}

	public void addSegment(GPXSegment segment) {
		trackSegments.add(segment);
	}

	public Vector<PointOfInterest> getPoints() {
		return points;
	}

	public void addPoint(PointOfInterest point) {
		points.add(point);
	}

}
