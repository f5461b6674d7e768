/*
 * Builds a file name from a track's optional title and its creation time, and offers lower-case
 * extension constants for the supported file types.
 */
package com.garlenix.android.tmt.file;

import com.garlenix.android.tmt.model.Track;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class FileHelper {
    private final static String LOGTAG = "FileHelper";

    /**
     * Matches space, both quote marks, slash, backslash, asterisk, question mark, tilde, at sign
     * and angle brackets; each match becomes an underscore.
     */
    private static final Pattern FILENAME_CHARS_BLACKLIST_PATTERN = Pattern.compile("[ '\"/\\\\*?~@<>]");
    /**
     * Uses a 24-hour clock in the default time zone, so names sort chronologically.
     */
    public static final SimpleDateFormat FILENAME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    public static final String GPX_TYPE = "gpx";
    public static final String CSV_TYPE = "csv";
    public static final String XML_TYPE = "xml";
    public static final String KML_TYPE = "kml";
    public static final String JSON_TYPE = "json";

    public static String buildFilename(Track track, String extension) {

        StringBuffer filenameBuffer = new StringBuffer();

        if (track.getTitle() != null) {
            // Colons become semicolons before the blacklist pass; for example, " Run: 5 km" trims
            // to "Run: 5 km", then becomes "Run;_5_km".
            String formattedTitle = track.getTitle().trim().replace(':', ';');
            String sanitizedTitle = FILENAME_CHARS_BLACKLIST_PATTERN.matcher(formattedTitle).replaceAll("_");
            filenameBuffer.append(sanitizedTitle);
        }

        // Treated as epoch milliseconds when wrapped in a Date.
        long time = track.getCreatedAt();

        // A null or all-blank title leaves the buffer empty, so the name is just the timestamp
        // with no leading underscore.
        if (filenameBuffer.length() > 0) filenameBuffer.append('_');
        filenameBuffer.append(FILENAME_FORMATTER.format(new Date(time)));
        // Lower-casing makes "GPX" and GPX_TYPE give the same suffix.
        filenameBuffer.append("." + extension.toLowerCase());
        return filenameBuffer.toString();
    }
}
