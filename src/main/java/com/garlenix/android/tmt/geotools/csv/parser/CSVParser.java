/*
 * Reads a CSV track file that is split into sections by marker rows for the track header, points
 * of interest and track points. Each parsed row is pushed into an ICSVModel as soon as it is read.
 * parseTrack is the entry point: it streams rows with opencsv and switches mode on each marker
 * row. Within a section it counts rows to skip the marker and take the column count from the
 * header row, then hands data rows to the per-section helpers. Track points are also grouped into
 * Segment index ranges by their segment ID column. POI, Track and TrackLocation hold values as
 * trimmed strings, while Segment holds two point indexes.
 */
package com.garlenix.android.tmt.geotools.csv.parser;

import com.garlenix.android.tmt.geotools.exception.ParseException;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses track header, points of interest and track points from a CSV file.
 */
public class CSVParser {


    /**
     * Section markers are matched with startsWith on a row's first cell only, so extra text after
     * the marker, or in later cells, is still accepted.
     */
    public final static String CSV_TRACKPOINTS = "#TRACKPOINTS";
    public final static String CSV_QUOTE = "\"";
    public final static String CSV_POI_INFO = "#POINTS_OF_INTEREST";
    public final static String CSV_TRACK_HEADER_INFO = "#TRACK_HEADER_INFO";

    public final static char CSV_COL_SEPARATOR = ',';
    /**
     * Rows seen while still in MODE_INITAL, that is before the first marker, match no case in the
     * switch and are ignored.
     */
    private static final int MODE_INITAL = 0;
    private static final int MODE_HEADER = 1;
    private static final int MODE_POI = 2;
    private static final int MODE_TRACKLOCATIONS = 3;


    /**
     * Only a row with exactly one cell that is blank after trimming counts as empty; a row of
     * several blank cells does not.
     */
    private static boolean isEmptyLine(String[] record) {

        return (record.length == 1 && record[0].trim()
                .equals(""));
    }

    /**
     * Maps one POI row by position: title, description, latitude, longitude, accuracy, speed,
     * altitude, bearing, creation time, content type and content location. Rows whose cell count
     * differs from the section's header row are dropped without notice, so a POI is only read when
     * the header row has at least 11 cells.
     */
    private static void parsePOI(String[] data, int validColumnCount,
                                 ICSVModel model) {
        if (data.length != validColumnCount)
            return;

        POI poi = new POI();
        poi.setTitle(data[0].trim());
        poi.setDescription(data[1].trim());
        poi.setLatitude(data[2].trim());
        poi.setLongitude(data[3].trim());
        poi.setAccuracy(data[4].trim());
        poi.setSpeed(data[5].trim());
        poi.setAltitude(data[6].trim());
        poi.setBearing(data[7].trim());
        poi.setCreatedAt(data[8].trim());
        poi.setContentType(data[9].trim());
        poi.setContentLocation(data[10].trim());
        model.addWayPoint(poi);
    }

    /**
     * File layout: each section is a marker line, then a column header line, then data rows. Any
     * CsvValidationException becomes a ParseException, and the reader is always closed.
     */
    public static void parseTrack(String fileName, ICSVModel model)
            throws ParseException, IOException {
        // The finally clause below closes this reader however the read loop ends.
        CSVReader csvReader = new CSVReader(new FileReader(
                fileName));


        // The segment under construction, handed to the model only when the segment ID changes or
        // the file ends. If the file has no track points, it is still added after the loop with
        // start 0 and stop -1.
        Segment segment = new Segment();

        segment.setSegmentStart(0); // track positions start at 0
        segment.setSegmentStop(-1); // no end point by default, i.e. use size
        // of list

        // notify model that parsing has started
        model.startParsing();

        // mode is the current section and validColumnCount the cell count of that section's header
        // row. lineNo counts rows within the section, validSegmentId is the segment ID currently
        // in progress, and lastSegmentId is the index of the next accepted track point.
        int mode = MODE_INITAL;
        int validColumnCount = 0;
        int validSegmentId = 0;
        int lineNo = 0;
        int lastSegmentId = 0;

        try {
            String[] data;
            while (true) {

                data = csvReader.readNext();
                if (data == null)
                    break;

                if (isEmptyLine(data) == true)
                    continue;

                // A marker row switches the mode and resets lineNo, then falls into the switch
                // below as the section's row 1, which every mode skips. That is why the column
                // header is row 2 and data starts at row 3.
                if (data[0].startsWith(CSV_TRACK_HEADER_INFO) == true) {
                    lineNo = 0;
                    mode = MODE_HEADER;
                } else if (data[0].startsWith(CSV_POI_INFO) == true) {
                    lineNo = 0;
                    mode = MODE_POI;
                } else if (data[0].startsWith(CSV_TRACKPOINTS) == true) {
                    mode = MODE_TRACKLOCATIONS;
                    lineNo = 0;
                }

                switch (mode) {
                    // Only row 3 of a header section is parsed; any later rows in that section are
                    // ignored.
                    case MODE_HEADER:
                        ++lineNo;
                        if (lineNo == 1) {
                            // header info
                        } else
                            if (lineNo == 2) {
                                // headers
                                validColumnCount = data.length;
                            } else if (lineNo == 3) {
                                parseTrackHeader(data, validColumnCount, model);
                            }
                        break;
                    // Every row from row 3 onward in this section is read as a point of interest.
                    case MODE_POI:
                        lineNo++;
                        if (lineNo == 1)
                            ; // skip line
                        else if (lineNo == 2) {
                            validColumnCount = data.length;
                        } else if (lineNo >= 3) {
                            parsePOI(data, validColumnCount, model);
                        }
                        break;
                    case MODE_TRACKLOCATIONS:
                        ++lineNo;
                        if (lineNo == 1)
                            ; // skip line
                        else if (lineNo == 2) {
                            // headers
                            validColumnCount = data.length;
                        } else if (lineNo >= 3) {
                            // parseTrackLocation returns -1 for a row with the wrong cell count;
                            // such rows are neither passed to the model nor counted in
                            // lastSegmentId.
                            int ret = parseTrackLocation(data, validColumnCount,
                                    model);

                            // Worked example with IDs 0,0,1,1: point 0 sets stop 0 and point 1
                            // sets stop 1. Point 2 has ID 1, so segment 0..1 goes to the model and
                            // a new segment starts and stops at 2. Point 3 moves that stop to 3,
                            // and segment 2..3 is added after the loop.
                            if (ret >= 0) {
                                // the returned int is the segment ID which is
                                // used to
                                // determine if a segment changed and a new one
                                // hast to be started

                                if (ret == validSegmentId)
                                    // same segment is still in progress, just
                                    // increase the stop
                                    segment.setSegmentStop(lastSegmentId);
                                else if (ret == ++validSegmentId) {
                                    // Reached only when the ID is exactly one above the current
                                    // one, because the pre-increment both tests and advances
                                    // validSegmentId. Any other ID, such as a jump from 0 to 2 or
                                    // a drop back to 0, reaches the throw below.
                                    model.addTrackSegment(segment);

                                    // prepare a new segment

                                    segment = new Segment();
                                    // The new segment starts and stops at the point that changed the
                                    // id; its stop moves on when a later point repeats that id.
                                    segment.setSegmentStart(lastSegmentId);
                                    segment.setSegmentStop(lastSegmentId);
                                } else
                                    throw new ParseException(
                                            "Wrong sequence order for sequence index "
                                                    + ret + " and track location " + lastSegmentId);

                                // Counts only accepted track points, so it equals the number of
                                // points passed to addTrackPoint so far.
                                ++lastSegmentId; // sequence index to for
                                // segment
                                // start/stop
                            }
                        }
                        break;
                }
            }
            // make sure the segment is saved too
            model.addTrackSegment(segment);

            // Reached only after the whole file was read. A ParseException, an IOException or a
            // NumberFormatException from a non-numeric segment cell leaves finishedParsing
            // uncalled.
            model.finishedParsing();
        } catch (CsvValidationException e) {
            // Only opencsv's validation error is translated here; an IOException from reading
            // passes through unchanged, as declared.
            throw new ParseException("Invalid csv file");
        } finally {
            csvReader.close();
        }

    }

    /**
     * Reads title, description, creation time and activity from cells 0 to 3. If the row's cell
     * count differs from the header row, it is skipped and no Track reaches the model.
     */
    private static void parseTrackHeader(String[] data, int validColumnCount,
                                         ICSVModel model) {
        if (data.length != validColumnCount)
            return;

        Track track = new Track();
        track.setTrackTitle(data[0].trim());
        track.setDesription(data[1].trim());
        track.setCreatedAt(data[2].trim());
        track.setActivity(data[3].trim());

        model.addTrack(track);

    }

    /**
     * Fields by position are segment ID, latitude, longitude, accuracy, speed, altitude, bearing
     * and creation time. The point is passed to the model before its segment ID is converted, so a
     * non-numeric ID throws NumberFormatException after the point has already been added.
     */
    private static int parseTrackLocation(String[] data, int validColumnCount,
                                          ICSVModel model) {
        if (data.length != validColumnCount)
            return -1;

        TrackLocation location = new TrackLocation();

        location.setSegment(data[0].trim());
        location.setLatitude(data[1].trim());
        location.setLongitude(data[2].trim());
        location.setAccuracy(data[3].trim());
        location.setSpeed(data[4].trim());
        location.setAltitude(data[5].trim());
        location.setBearing(data[6].trim());
        location.setCreatedAt(data[7].trim());

        model.addTrackPoint(location);

        return Integer.valueOf(location.getSegment());
    }


    /**
     * A point of interest whose position values live in an embedded TrackLocation, read and
     * written through that object's package-private fields; the location's segment field is never
     * set here.
     */
    public static class POI {
        TrackLocation location = new TrackLocation();
        String poiTitle;
        String poiDescription;
        String contentType;
        String contentLocation;

        public String getAccuracy() {
            return location.accuracy;
        }

        public String getAltitude() {
            return location.altitude;
        }

        public String getBearing() {
            return location.bearing;
        }

        public String getContentLocation() {
            return contentLocation;
        }

        public String getContentType() {
            return contentType;
        }

        public String getCreatedAt() {
            return location.createdAt;
        }

        public String getDescription() {
            return poiDescription;
        }

        public String getLatitude() {
            return location.latitude;
        }

        public TrackLocation getLocation() {
            return location;
        }

        public String getLongitude() {
            return location.longitude;
        }

        public String getSpeed() {
            return location.speed;
        }

        public String getTitle() {
            return poiTitle;
        }

        public void setAccuracy(String accuracy) {
            this.location.accuracy = accuracy;
        }

        public void setAltitude(String altitude) {
            this.location.altitude = altitude;
        }

        public void setBearing(String bearing) {
            this.location.bearing = bearing;
        }

        public void setContentLocation(String contentLocation) {
            this.contentLocation = contentLocation;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setCreatedAt(String createdAt) {
            this.location.createdAt = createdAt;
        }

        public void setDescription(String poiDescription) {
            this.poiDescription = poiDescription;
        }

        public void setLatitude(String latitude) {
            this.location.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.location.longitude = longitude;
        }

        public void setSpeed(String speed) {
            this.location.speed = speed;
        }

        public void setTitle(String title) {
            this.poiTitle = title;
        }
    }


    /**
     * An inclusive range of track point indexes as counted by parseTrack; in the 0,0,1,1 example
     * the two segments are 0..1 and 2..3.
     */
    public static class Segment {
        private int mSegmentStart;
        private int mSegmentStop;

        public int getSegmentStart() {
            return mSegmentStart;
        }

        public int getSegmentStop() {
            return mSegmentStop;
        }

        public void setSegmentStart(int mSegmentStart) {
            this.mSegmentStart = mSegmentStart;
        }

        public void setSegmentStop(int mSegmentStop) {
            this.mSegmentStop = mSegmentStop;
        }


    }

    /**
     * parseTrackHeader sets only the four header fields. The parser never fills the POI, point and
     * segment lists, and the getters return the held lists themselves.
     */
    public static class Track {
        private String mTrackTitle;
        private String mDesription;
        private String mCreatedAt;
        private String mActivity;

        private List<POI> mPOIs = new ArrayList<POI>();
        private List<TrackLocation> mTrackLocations = new ArrayList<TrackLocation>();
        private List<Segment> mSegments = new ArrayList<Segment>();

        public List<POI> getPOIs() {
            return mPOIs;
        }

        public List<Segment> getSegments() {
            return mSegments;
        }

        public List<TrackLocation> getTrackLocations() {
            return mTrackLocations;
        }

        public String getActivity() {
            return mActivity;
        }

        public String getCreatedAt() {
            return mCreatedAt;
        }

        public String getDesription() {
            return mDesription;
        }

        /**
         * Returns null when no segment has been added yet.
         */
        public Segment getLastSegment() {
            Segment lastSegment = null;
            if (this.mSegments.size() > 0)
                lastSegment = this.mSegments.get(this.mSegments.size() - 1);
            return lastSegment;
        }

        public String getTrackTitle() {
            return mTrackTitle;
        }

        public void addPOI(POI poi) {
            this.mPOIs.add(poi);
        }

        public void addSegment(Segment segment) {
            this.mSegments.add(segment);
        }

        public void addTrackLocation(TrackLocation location) {
            this.mTrackLocations.add(location);
        }

        public void setActivity(String activity) {
            this.mActivity = activity;
        }

        public void setCreatedAt(String createdAt) {
            this.mCreatedAt = createdAt;
        }

        public void setDesription(String desription) {
            this.mDesription = desription;
        }

        public void setTrackTitle(String trackTitle) {
            this.mTrackTitle = trackTitle;
        }

    }

    /**
     * Every value, the segment ID included, is kept as trimmed text from the file; only
     * parseTrackLocation turns the segment ID into a number.
     */
    public static class TrackLocation {
        String segment;
        String latitude;
        String longitude;
        String accuracy;
        String speed;
        String altitude;
        String bearing;
        String createdAt;

        public String getAccuracy() {
            return accuracy;
        }

        public String getAltitude() {
            return altitude;
        }

        public String getBearing() {
            return bearing;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getSegment() {
            return segment;
        }

        public String getSpeed() {
            return speed;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setAltitude(String altitude) {
            this.altitude = altitude;
        }

        public void setBearing(String bearing) {
            this.bearing = bearing;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setSegment(String segment) {
            this.segment = segment;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }


    }
}
