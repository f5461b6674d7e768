/*
 * Copies an incoming KML stream into a uniquely named temporary file, because the parser reads
 * from a file, and then SAX-parses that file into a KmlParserModelImpl. The steps run in a fixed
 * order: readText writes the file, the model is built with that file's path, parseFileSAX fills
 * the model, and getTrack reads the result. The model's finishedParsing callback fills its track
 * list, and importFile returns the id of the first track in it. A read failure, a parse failure or
 * an import with no track all give 0.
 */
package com.garlenix.android.tmt.file.importer.kml;

import android.content.Context;
import android.util.Log;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.ITrackImporter;
import com.garlenix.android.tmt.exception.ImportException;
import com.garlenix.android.tmt.geotools.sax.parser.ParsedFileFactory;
import com.garlenix.android.tmt.geotools.sax.parser.kml.IKMLModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class KmlImporter implements ITrackImporter {
    private static final String LOGTAG = "KmlImporter";
    private final Context mContext;
	private final long mImportTrackId;
	
    public KmlImporter (Context context, long importTrackId)
    {
        mContext = context;
        mImportTrackId = importTrackId;
    }
    
	/**
	 * Static, so it needs no importer instance. Any exception from the factory, checked or not,
	 * becomes an ImportException. Only the original message reaches the log, and the cause is not
	 * chained.
	 */
	public static void parseFileSAX(String kmlFilePath, IKMLModel model) throws ImportException {
		try {
			ParsedFileFactory.getParsedFile(new File(kmlFilePath),
					"KML", model);
		} catch (Exception e) {
			Log.e(LOGTAG, "SAX parser threw exception during parsing:" + e.getMessage());
			throw new ImportException("SAX parser threw exception during parsing");
		}
	}

    /**
     * Creates a temporary file from the Drive InputStream.
     * The Kml parser won't work with an InputStream but with a file object
     * @param inputStream the stream to copy; it is closed afterwards
     * @return the absolute path of the temporary file
     * @throws IOException
     */
    private String readText(InputStream inputStream) throws IOException {
        try {
            String filePath;
            String fileName;
            String line;

            File tmpFolder = TrackMyTrip.getTmpFolder(mContext);

            // The random UUID keeps repeated or concurrent imports from overwriting each other in
            // the shared tmp folder.
            fileName = "driveImport_" + UUID.randomUUID().toString() + ".kml";
            File tmpFile = new File(tmpFolder, fileName);
            tmpFile.createNewFile();

            // readLine drops the original line terminators, and each line is written back with
            // "\n". So CRLF input becomes LF, and the last line always ends with a newline. Reader
            // and writer both use the platform default charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            FileWriter fw = new FileWriter(tmpFile.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);

            try {
                while ((line = bufferedReader.readLine()) != null) {
                    bw.write(line + "\n");
                }
            } finally {
                // Closing the BufferedWriter flushes it and closes the underlying FileWriter, even
                // if a read fails partway through.
                bw.close();
            }
            filePath = tmpFile.getAbsolutePath();
            return filePath;
        } finally {
            // The caller's stream is closed even when creating the folder, the file or the copy
            // fails, so importFile never has to close it.
            inputStream.close();
        }
    }

    @Override
    public long importFile(InputStream inputStream) {
        String tmpFilePath = null;

        KmlParserModelImpl model;
        try {
            tmpFilePath = readText(inputStream);
            // The model gets the temp file path so it can resolve photo references relative to
            // that file's folder.
            model = new KmlParserModelImpl(mContext, tmpFilePath);
            parseFileSAX(tmpFilePath, model);
            // Null when no placemark produced a track, for example when the document has neither
            // POI nor track placemarks.
            if (model.getTrack() == null) {
                return 0L;
            }
            return model.getTrack().getId();
        } catch (IOException e) {
            Log.e (LOGTAG, "Errorr reading input stream for Kml file:", e);
        } catch (ImportException e) {
            Log.e(LOGTAG, "Error during import of Kml file:", e);
        }
        // Failure and "nothing imported" both return 0, so a caller cannot tell the two apart.
        return 0L;
    }
}
