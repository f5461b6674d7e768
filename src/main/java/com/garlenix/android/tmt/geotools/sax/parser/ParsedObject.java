/*
 * Read-only view of a parsed item: name, description, geo points and points of interest.
 */
package com.garlenix.android.tmt.geotools.sax.parser;

import java.util.Vector;

public interface ParsedObject {

	public String getName();
	public String getDescr(); 
	public Vector<GeoPointer> getGeoPoints();
	public Vector<PointOfInterest> getPoints(); 

}
