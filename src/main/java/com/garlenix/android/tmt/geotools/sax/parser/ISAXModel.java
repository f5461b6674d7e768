/*
 * Empty marker type for parse targets; GPXFile casts it to IGPXModel.
 */
package com.garlenix.android.tmt.geotools.sax.parser;

public interface ISAXModel {

	
	
}
