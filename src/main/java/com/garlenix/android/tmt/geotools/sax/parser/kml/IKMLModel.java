/*
 * Receives the results of a KML parse: each completed placemark, the document-level name, and a
 * signal once the document element closes.
 */
package com.garlenix.android.tmt.geotools.sax.parser.kml;

import com.garlenix.android.tmt.geotools.sax.parser.ISAXModel;

public interface IKMLModel extends ISAXModel {

	public void addPlacemark(Placemark pm);

	public void setDocumentName(String name);

	public void finishedParsing() ;

}
