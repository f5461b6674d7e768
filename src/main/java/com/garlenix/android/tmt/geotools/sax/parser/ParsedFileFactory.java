/*
 * Picks a GPX or KML reader from a type string and returns it once its constructor has parsed the
 * input into the given model. The file overload matches exactly upper-case GPX or KML, while the
 * stream overload compares case-insensitively.
 */
package com.garlenix.android.tmt.geotools.sax.parser;

import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXFile;
import com.garlenix.android.tmt.geotools.sax.parser.kml.KMLFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ParsedFileFactory {

	public static IParsedFile getParsedFile( File fileToOpen, String extFile, ISAXModel model ) throws IOException, ParserConfigurationException, SAXException {
		String pathFileToOpen = fileToOpen.getAbsolutePath();
		String fileExtension = pathFileToOpen.substring( pathFileToOpen.lastIndexOf(".") + 1);

		if (extFile.equals("GPX")) {
			return new GPXFile( fileToOpen.getAbsolutePath(), model );
		} else if (extFile.equals("KML")) {
			return new KMLFile( fileToOpen.getAbsolutePath(), model );
		}
		// Any other type string, lower-case ones included, gives null, so callers must check the
		// result.
		return null;
	}

	public static IParsedFile getParsedFile( String extFile, InputStream fis, ISAXModel model ) throws IOException, ParserConfigurationException, SAXException {
		if (extFile.equalsIgnoreCase("gpx")) {
			return new GPXFile( fis, model );
		} else if (extFile.equalsIgnoreCase("kml")) {

		}
		// Every value other than gpx, in any case, ends here with null.
		return null;
	}

}
