/*
 * Callback contract for reading a KML document with SAX. start_ methods take the attributes of a
 * container element as it opens, end_ methods mark its close, and handle_ methods take the
 * collected text of a leaf element together with that element's attributes.
 */
package com.garlenix.android.tmt.geotools.sax.parser.kml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface IKMLHandler {

	void end_Data() ;

	void end_Document() ;

	void end_ExtendedData() ;

	void end_Folder() ;

	void end_Icon() ;

	void end_LineString() ;

	void end_MultiTrack() ;

	void end_PhotoOverlay() ;

	void end_Point() ;

	void end_SimpleArrayData() ;

	void end_TimeStamp() ;

	void end_Track() ;

	void end_placemark() ;

	void handle_description(String content, Attributes atts) ;

	/**
	 * This is the only callback declared to throw SAXException, so coordinate text that cannot be
	 * read can end the whole parse.
	 */
	void handle_gx_coord(String content, Attributes atts) throws SAXException;
	
	void handle_gx_value(String content, Attributes atts) ;
	
	void handle_href(String content, Attributes atts) ;

	void start_Document(Attributes atts) ;

	void start_ExtendedData(Attributes atts);

	void start_Icon(Attributes atts) ;

	void start_MultiTrack(Attributes atts) ;

	void start_Point(Attributes atts) ;

	void start_SimpleArrayData(Attributes atts) ;

	void start_TimeStamp(Attributes atts) ;

	void start_Track(Attributes atts) ;

	void start_placemark(Attributes attr) ;

	void handle_value(String content, Attributes atts);

	void handle_when(String content, Attributes atts);

	void handle_coordinates(String content, Attributes atts);

	void start_Data(Attributes attributes);

	void start_LineString(Attributes attr);

	void handle_name(String content, Attributes atts);

	void start_PhotoOverlay(Attributes attr);

	void start_Folder(Attributes attributes);

}
