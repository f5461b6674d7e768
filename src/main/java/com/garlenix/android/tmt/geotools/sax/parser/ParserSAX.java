/*
 * Holds one SAX parser factory with external general and parameter entities turned off, and builds
 * a fresh parser for each parse call. Static helpers read the XML declaration line from a stream
 * or a file path, so callers can take the declared encoding before parsing.
 */
package com.garlenix.android.tmt.geotools.sax.parser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserSAX {

	// Initialize attributes
	SAXParserFactory saxParserFactory;
	
	public ParserSAX() {
		saxParserFactory = SAXParserFactory.newInstance();
		// Do not resolve external entities from parsed documents
		try {
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features
		}
	}

	public static String readXMLPrologFile(InputStream in) throws IOException {
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(isr);

		String line;
		// Blank lines are skipped, and the first non-blank line is returned only if it starts with
		// <?xml; otherwise the result is null. Reading also stops when the reader reports no ready
		// data.
		while (br.ready()) {
			line = br.readLine();
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			} else if (line.startsWith("<?xml")) {
				return line;
			} else {
				break;
			}
		}
		return null;
	}
	
	public static String readXMLPrologFile (String path) throws IOException  {
		InputStream in = new FileInputStream(path);
		try {
			return readXMLPrologFile (in);
		} finally {
			// Closes the file even when reading throws.
			in.close();
		}
	}

	public void parse( InputSource inputSource, DefaultHandler handler) throws IOException, ParserConfigurationException, SAXException {
		SAXParser saxParser = saxParserFactory.newSAXParser();
		
		saxParser.parse( inputSource, handler);
	}

}
