package com.garlenix.android.tmt.file.importer.csv;

import android.util.Log;

import com.garlenix.android.tmt.exception.ImportException;
import com.garlenix.android.tmt.geotools.csv.parser.CSVParser;
import com.garlenix.android.tmt.geotools.csv.parser.ICSVModel;
import com.garlenix.android.tmt.geotools.exception.ParseException;

import java.io.IOException;

/**
 * CSVImporter works as bridge between our model and parser code.
 * See CSVParserModelImpl parser callback implementation for details how tracks/locations are actually stored.
 * see com.garlenix.android.tmt.geotools.csv.parser package for low level CSV parser implementation.
 */
public class CSVImporter {
	private final static String LOGTAG = CSVImporter.class.getSimpleName();

	public static void parseFile(String trackFilePath, ICSVModel modelImpl) throws ImportException {
		try {
			CSVParser.parseTrack(trackFilePath, modelImpl);
		} catch (IOException e) {
			Log.e(LOGTAG, "CSV parser threw IOException during parsing");
			throw new ImportException("CSV parser threw IOException during parsing");
		} catch (ParseException e) {
			Log.e(LOGTAG, "CSV parser threw ParseException during parsing");
			throw new ImportException("CSV parser threw ParseException during parsing");
		}
	}

}
