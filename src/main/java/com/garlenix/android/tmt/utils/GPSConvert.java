package com.garlenix.android.tmt.utils;

/**
 * Coordinates in the forms the EXIF GPS tags take.
 */
public class GPSConvert {

    /**
     * Degrees as the EXIF rational triple "deg/1,min/1,sec*1000/1000", without sign; for example
     * 47.3769 gives "47/1,22/1,36840/1000". The sign goes into the reference tag.
     */
    public static String convert(double coordinate) {
        double abs = Math.abs(coordinate);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60.0;
        int minutes = (int) minutesFull;
        long milliSeconds = Math.round((minutesFull - minutes) * 60.0 * 1000.0);
        return degrees + "/1," + minutes + "/1," + milliSeconds + "/1000";
    }

    /** "N" for the northern hemisphere (and the equator), "S" for the southern one. */
    public static String latitudeRef(double latitude) {
        return latitude < 0.0 ? "S" : "N";
    }

    /** "E" east of Greenwich (and on it), "W" west of it. */
    public static String longitudeRef(double longitude) {
        return longitude < 0.0 ? "W" : "E";
    }
}
