package com.garlenix.android.tmt.file.importer.gpx;

import android.util.Log;

import com.garlenix.android.tmt.exception.ImportException;
import com.garlenix.android.tmt.geotools.sax.parser.ParsedFileFactory;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.IGPXModel;

import java.io.File;
import java.io.InputStream;

/**
 * GpxImporter works as bridge between our model and parser code.
 * See GpxParserModelImpl parser callback implementation for details how tracks/locations are actually stored.
 * see com.garlenix.android.tmt.geotools.sax.parser.gpx package for low level gpx parser implementation.
 */
public class GpxImporter {
	private final static String LOGTAG = GpxImporter.class.getSimpleName();

	public static void parseFileSAX(String trackFilePath, IGPXModel modelImpl) throws ImportException {
		try {
			ParsedFileFactory.getParsedFile(new File(trackFilePath), "GPX", modelImpl);
		} catch (Exception e) {
			Log.e(LOGTAG, "SAX parser threw exception during parsing: ", e);
			throw new ImportException("SAX parser threw exception during parsing");
		}
	}

	public static void parseFileSAX(String trackFilePath, InputStream attachmentIS, IGPXModel modelImpl) throws ImportException {
		try {
			ParsedFileFactory.getParsedFile(trackFilePath, attachmentIS, modelImpl);
		} catch (Exception e) {
			Log.e(LOGTAG, "SAX parser threw exception during parsing: ");
			throw new ImportException("SAX parser threw exception during parsing");
		}
	}
}
