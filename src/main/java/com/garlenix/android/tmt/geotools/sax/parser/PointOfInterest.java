package com.garlenix.android.tmt.geotools.sax.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * One parsed GPX waypoint. Name, description and address are kept per language; GPX gives no
 * language, so the parser stores them under the key "all". Content type and location come from
 * the contenttype and contentlocation extensions and stay null when absent.
 */
public class PointOfInterest {

	private GeoPointer geoPointer;
	private Map<String, String> name = new HashMap<String, String>();
	private Map<String, String> desc = new HashMap<String, String>();
	private Map<String, String> addr = new HashMap<String, String>();
	private String contentType;
	private String contentLocation;

	public PointOfInterest(GeoPointer geoPointer) {
		this.geoPointer = geoPointer;
	}

	public GeoPointer getGeoPointer() {
		return geoPointer;
	}

	public Map<String, String> getName() {
		return name;
	}

	public Map<String, String> getDesc() {
		return desc;
	}

	public Map<String, String> getAddr() {
		return addr;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

}
