/*
 * Parses a KML file into the given model. Parsing runs entirely inside the constructor. The file's
 * XML prolog is read first, to find a declared encoding. The file is then streamed through
 * ParserSAX with a KMLHandlerImpl, which pushes placemarks into the model. Afterwards, the object
 * only reports the file's path, name and extension.
 */
package com.garlenix.android.tmt.geotools.sax.parser.kml;

import com.garlenix.android.tmt.geotools.sax.parser.IParsedFile;
import com.garlenix.android.tmt.geotools.sax.parser.ISAXModel;
import com.garlenix.android.tmt.geotools.sax.parser.ParserSAX;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parse KML file
 */
public class KMLFile implements IParsedFile {

	private String mPath;
	private File mFile;

	/**
	 * The model must implement IKMLModel, because it is cast for the handler, and any other
	 * ISAXModel fails with ClassCastException.
	 */
	public KMLFile(String filePath, ISAXModel model) throws IOException, ParserConfigurationException, SAXException {
		mPath = filePath;
		mFile = new File(filePath);
		String encoding = null;
		
		try {
			String prolog = ParserSAX.readXMLPrologFile(filePath);
			if (null != prolog) {
				// Group 6 holds the encoding name. For example, encoding="UTF-8" in the prolog
				// yields UTF-8. A name with characters outside letters, digits and hyphens does
				// not match, and the encoding stays null.
				Pattern p = Pattern.compile("(.*)(encoding)(\\s*)=(\\s*)(\"|')([a-zA-Z0-9-]*)(\"|')(.*)");
				Matcher m = p.matcher(prolog);
				if (m.find() && m.groupCount() >= 6) {
					encoding = m.group(6);
				}
			}
		} catch (IOException e) {
			// skip
		}
		
		KMLHandlerImpl kmlHandler = new KMLHandlerImpl((IKMLModel) model);
		ParserSAX parser = new ParserSAX();
		FileInputStream fis = new FileInputStream(mPath);
		InputSource source = new InputSource(fis);
		
		if (null != encoding) {
			source.setEncoding(encoding);
		}
		
		try {
			parser.parse(source, kmlHandler);
		} finally {
			// The stream is closed even when the parse throws, and the exception still reaches the
			// caller.
			fis.close();
		}
	}


	@Override
	public String getExtention() {
		return "kml";
	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public String getFileName() {
		return mFile.getName();
	}


}
