/*
 * Parses a GPX document into the caller's model, which must be an IGPXModel because both
 * constructors cast it. The stream constructor parses the input as given and keeps no file, so
 * getFileName and getPath both return empty strings. The path constructor first reads the XML
 * declaration to take its encoding, then opens the file a second time for the SAX run.
 */
package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import com.garlenix.android.tmt.geotools.sax.parser.IParsedFile;
import com.garlenix.android.tmt.geotools.sax.parser.ISAXModel;
import com.garlenix.android.tmt.geotools.sax.parser.ParserSAX;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GPXFile implements IParsedFile {
	
	private File mFile;
	private String mPath = "" ;
	
	public GPXFile( InputStream is, ISAXModel model ) throws IOException, ParserConfigurationException, SAXException {
		GPXHandlerImpl handler = new GPXHandlerImpl( (IGPXModel)model );
        ParserSAX parser = new ParserSAX();
        parser.parse( new InputSource( is ), handler);
	}

	public GPXFile( String absolutePath, ISAXModel model ) throws IOException, ParserConfigurationException, SAXException {
		mPath = absolutePath;
		mFile = new File(mPath);
		String encoding = null;
		// A failed prolog read is ignored, and parsing goes ahead with the parser's own encoding
		// detection.
		try {
			String prolog = ParserSAX.readXMLPrologFile(absolutePath);
			if (prolog!=null) {
				// Group 6 is the quoted value, so encoding="UTF-8" yields UTF-8. A name with
				// characters other than letters, digits and hyphens does not match and leaves
				// encoding null.
				Pattern p = Pattern.compile("(.*)(encoding)(\\s*)=(\\s*)(\"|')([a-zA-Z0-9-]*)(\"|')(.*)");

				Matcher m = p.matcher(prolog);
				if (m.find()) {
					if (m.groupCount()>=6) {
						encoding = m.group(6);
					}
				}
			}
		} catch (IOException e) {}

		GPXHandlerImpl handler = new GPXHandlerImpl( (IGPXModel)model );
		ParserSAX parser = new ParserSAX();
		FileInputStream fis = new FileInputStream(mPath);
		try {
			InputSource source = new InputSource( fis );
			if (encoding!=null) {
				source.setEncoding(encoding);
			}
			parser.parse( source, handler);
		} finally {
			fis.close();
		}
	}
	
	@Override
	public String getExtention() {
		return "gpx";
	}

	@Override
	public String getFileName() {
		return mFile != null ? mFile.getName() : "";
	}

	@Override
	public String getPath() {
		return mPath;
	}
	
}
