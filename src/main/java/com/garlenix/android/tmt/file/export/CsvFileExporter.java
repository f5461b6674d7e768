/*
 * Writes a track as a CSV text stream made of four blocks in a fixed order: creator info, track
 * header, points of interest and recorded track points. Each block starts with a marker line such
 * as #TRACKPOINTS, then a row of quoted column names, then quoted data rows. Every field goes
 * through putInQuotes, so all values are wrapped in double quotes and separated by commas. The
 * track, its segment list and the flat location list are held from construction, and writeTrack is
 * the single entry point that produces the whole file.
 */
package com.garlenix.android.tmt.file.export;

import android.content.Context;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.api.ITrackExporter;
import com.garlenix.android.tmt.exception.ExportException;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CsvFileExporter implements ITrackExporter {

	/**
	 * Used only to read the creator and link strings from the app resources.
	 */
	private Context mContext;
	private Track mTrack;
	/**
	 * Flat list of all recorded locations; segments address it by index rather than holding their
	 * own points.
	 */
	private List<TrackerLocation> mTrackLocationsOut;
	private List<Segment> mTrackSegments;

	public static final String CSV_CREATED_BY = "#CREATED_BY";
	public static final String CSV_TRACK_HEADER_INFO = "#TRACK_HEADER_INFO";
	public static final String CSV_POI_INFO = "#POINTS_OF_INTEREST";
	public static final String CSV_TRACKPOINTS = "#TRACKPOINTS";

	public static final char CSV_COL_SEPARATOR = ',';
	public static final String CSV_QUOTE = "\"";

	/**
	 * Stores the given references as they are; nothing is read until writeTrack runs.
	 */
	public CsvFileExporter(Context context, Track track, List<Segment> segments, List<TrackerLocation> locationsOut) {
		mContext = context;
		mTrack = track;
		mTrackSegments = segments;
		mTrackLocationsOut = locationsOut;
	}

	/*
	 *
	 * print an entry into the csv file like
	 *    "data1","data2","data3",.....
	 *
	 * any " inside data fields
	 *   is written doubled as ""
	 *
	 */
	private String putInQuotes(String data) {
		// A null value is written as the text null, because String.valueOf turns null into
		// "null".
		return CSV_QUOTE + String.valueOf(data).replace(CSV_QUOTE, CSV_QUOTE + CSV_QUOTE) + CSV_QUOTE;
	}

	/**
	 * Builds each block or row as a String and writes it right away with getBytes(), which uses
	 * the platform default charset. The stream is neither flushed nor closed here; the caller owns
	 * it.
	 */
	private void locations2CSV(OutputStream fout) throws IOException {
		String csv = "";

		/*
		 * CREATOR of the file BLOCK
		 */
		csv += CSV_CREATED_BY + "\n";
		csv += putInQuotes("Author") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Link") + "\n";
		// The data row comes from string resources, so its values depend on the app's resources,
		// not on the track.
		csv += putInQuotes(mContext.getResources().getString(R.string.app_creator)) + CSV_COL_SEPARATOR;
		csv += putInQuotes(mContext.getResources().getString(R.string.app_company_link)) + "\n";
		fout.write(csv.getBytes());

		/*
		 * HEADER info BLOCK
		 */
		csv = "";

		// The leading "\n\n" follows the newline that ended the previous block, leaving two blank
		// lines between blocks.
		csv += "\n\n" + CSV_TRACK_HEADER_INFO + "\n";
		csv += putInQuotes("Title") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Description") + CSV_COL_SEPARATOR;
		csv += putInQuotes("CreatedAt") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Activity") + "\n";
		csv += putInQuotes(mTrack.getTitle()) + CSV_COL_SEPARATOR;
		csv += putInQuotes(mTrack.getDescription()) + CSV_COL_SEPARATOR;
		// The creation time is stored as milliseconds and turned into text by TrackMyTrip before
		// quoting.
		csv += putInQuotes(TrackMyTrip.millisecToExportTimeString(mTrack.getCreatedAt())) + CSV_COL_SEPARATOR;
		csv += putInQuotes(String.valueOf(mTrack.getActivity())) + "\n";
		fout.write(csv.getBytes());

		/*
		 *   PoI Points of Interest BLOCK
		 */
		csv = "";

		csv += "\n\n" + CSV_POI_INFO + "\n";
		csv += putInQuotes("Title") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Description") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Latitude") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Longitude") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Accuracy") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Speed") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Altitude") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Bearing") + CSV_COL_SEPARATOR;
		csv += putInQuotes("CreatedAt") + CSV_COL_SEPARATOR;
		csv += putInQuotes("ContentType") + CSV_COL_SEPARATOR;
		csv += putInQuotes("ContentLocation") + "\n";

		fout.write(csv.getBytes());

		// One row per waypoint, with 11 fields in the same order as the header row above.
		for (WayPoint way : mTrack.getWaypoints()) {
			csv = "";

			csv += putInQuotes(way.getTitle()) + CSV_COL_SEPARATOR;
			csv += putInQuotes(way.getDescription()) + CSV_COL_SEPARATOR;

			// The coordinate fields come from the waypoint's own POILocation, not from the track
			// location list.
			POILocation loc = way.getLocation();

			csv += putInQuotes(String.valueOf(loc.getLatitude())) + CSV_COL_SEPARATOR;
			csv += putInQuotes(String.valueOf(loc.getLongitude())) + CSV_COL_SEPARATOR;
			csv += putInQuotes(String.valueOf(loc.getAccuracy())) + CSV_COL_SEPARATOR;
			csv += putInQuotes(String.valueOf(loc.getSpeed())) + CSV_COL_SEPARATOR;
			csv += putInQuotes(String.valueOf(loc.getAltitude())) + CSV_COL_SEPARATOR;
			csv += putInQuotes(String.valueOf(loc.getBearing())) + CSV_COL_SEPARATOR;
			csv += putInQuotes(TrackMyTrip.millisecToExportTimeString(loc.getCreatedAt())) + CSV_COL_SEPARATOR;
			csv += putInQuotes(way.getContentTypeString()) + CSV_COL_SEPARATOR;
			// content type 1: the waypoint carries a photo
			if (way.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
				// the content location is the photo path relative to the export
				String photoPath = Exporter.getRealtivePhotoPath(way);

				// Without a photo path the field is written as "" so the row still has 11 columns.
				if (photoPath != null) {
					csv += putInQuotes(photoPath) + "\n";
				} else {
					csv += putInQuotes("") + "\n";
				}
			} else {
				// no content location
				csv += putInQuotes("") + "\n";
			}

			fout.write(csv.getBytes());
		}
		/*
		 * DATA POINTS Track points BLOCK
		 */
		csv = "";
		csv += "\n\n" + CSV_TRACKPOINTS + "\n";
		csv += putInQuotes("Segment") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Latitude") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Longitude") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Accuracy") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Speed") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Altitude") + CSV_COL_SEPARATOR;
		csv += putInQuotes("Bearing") + CSV_COL_SEPARATOR;
		csv += putInQuotes("CreatedAt") + "\n";

		fout.write(csv.getBytes());

		// Numbers segments from 0 in list order; this counter, not any id stored in the segment,
		// fills the Segment column.
		int seg_nr = 0;
		for (Segment segment : mTrackSegments) {
			int start = segment.getStartIdx();
			// A stop index of -1 marks an open segment that runs to the last location; for
			// example, start 3, stop -1 and 10 locations give end 9.
			int end = segment.getStopIdx() == -1 ? mTrackLocationsOut.size() - 1 : segment.getStopIdx();
			// The end index is inclusive, so start 3 and end 9 write 7 rows.
			for (int i = start; i <= end; i++) {
				csv = "";
				TrackerLocation loc = mTrackLocationsOut.get(i);

				csv += putInQuotes(String.valueOf(seg_nr)) + CSV_COL_SEPARATOR;
				csv += putInQuotes(String.valueOf(loc.getLatitude())) + CSV_COL_SEPARATOR;
				csv += putInQuotes(String.valueOf(loc.getLongitude())) + CSV_COL_SEPARATOR;
				csv += putInQuotes(String.valueOf(loc.getAccuracy())) + CSV_COL_SEPARATOR;
				csv += putInQuotes(String.valueOf(loc.getSpeed())) + CSV_COL_SEPARATOR;
				csv += putInQuotes(String.valueOf(loc.getAltitude())) + CSV_COL_SEPARATOR;
				csv += putInQuotes(String.valueOf(loc.getBearing())) + CSV_COL_SEPARATOR;
				csv += putInQuotes(TrackMyTrip.millisecToExportTimeString(loc.getCreatedAt())) + "\n";

				fout.write(csv.getBytes());
			}
			seg_nr++;
		}
	}

	/**
	 * Turns any IOException from writing into an ExportException that carries the same message. It
	 * returns true whenever no exception is thrown.
	 */
	@Override
	public boolean writeTrack(OutputStream outputstream) throws ExportException {
		try {
			locations2CSV(outputstream);
		} catch (IOException e) {
			throw new ExportException(e.getMessage());
		}
		return true;
	}
}
