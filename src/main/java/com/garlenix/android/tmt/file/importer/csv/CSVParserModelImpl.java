/*
 * Receives callbacks from the CSV parser and turns them into a stored Track with locations,
 * segments and waypoints. startParsing must come first, because it stores an empty stopped track
 * whose id every later location and waypoint takes. Points and waypoints are buffered in lists
 * while the earliest and latest point times are tracked. finishedParsing then sets the track's
 * time span, builds segments by indexing into the buffered points, attaches everything and updates
 * the track.
 */
package com.garlenix.android.tmt.file.importer.csv;

import android.content.Context;
import android.location.Location;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.geotools.csv.parser.CSVParser;
import com.garlenix.android.tmt.geotools.csv.parser.ICSVModel;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.FileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CSV parser callback implementation, stores the parsed track, locations and waypoints
 * 
 */
public class CSVParserModelImpl implements ICSVModel {
	public static final String IMPORT_PROVIDER = "ImportedCSVLocation";

	private Track mTrack = null;
	/**
	 * Earliest point time. startParsing resets it to the import time, so the start time becomes
	 * the lesser of now and the earliest point.
	 */
	private long minTime = 2147483647L;
	/**
	 * Latest point time. It stays 0 when no point is added, so the stored stop time is then 0.
	 */
	private long maxTime = 0L;
	private List<WayPoint> waypoints = new ArrayList<WayPoint>();
	/**
	 * Kept in parse order, because segment start and stop values are indexes into this list.
	 */
	private List<TrackerLocation> locations = new ArrayList<TrackerLocation>();
	private List<CSVParser.Segment> segments = new ArrayList<CSVParser.Segment>();
	private Context mContext;
	private String mCSVFilePath;

	@Override
	public void startParsing() {
		mTrack = new Track(mContext);
		mTrack.trackingStopped();
		long currentTime = System.currentTimeMillis();
		mTrack.setCreatedAt(currentTime);

		minTime = currentTime;

		// Storing here gives the track the id that createTrackerLocation and addWayPoint copy onto
		// each location and waypoint.
		mTrack = Track.store(mTrack, mContext);
	}

	@Override
	public void addTrack(CSVParser.Track track) {
		mTrack.setTitle(track.getTrackTitle());
		mTrack.setDescription(track.getDesription());

		String createdAtStr = track.getCreatedAt();
		Date createdAt;
		try {
			createdAt = TrackMyTrip.formatDateString(createdAtStr);
	 		mTrack.setCreatedAt(createdAt.getTime());
		} catch (Exception ex) {
			long currentTime = System.currentTimeMillis();
			mTrack.setCreatedAt(currentTime);
		}
	}

	@Override
	public void addTrackPoint(CSVParser.TrackLocation trackLocation) {
		TrackerLocation tmtLocation = createTrackerLocation(mTrack, trackLocation);
		locations.add(tmtLocation);

		minTime = Math.min(minTime, tmtLocation.getCreatedAt());
		maxTime = Math.max(maxTime, tmtLocation.getCreatedAt());
	}

	@Override
	public void addTrackSegment(CSVParser.Segment trackSegment) {
		segments.add(trackSegment);
	}

	@Override
	public void addWayPoint(CSVParser.POI poi) {
		WayPoint wayPoint = new WayPoint(mContext);

		POILocation poiLocation = createPOILocation(mTrack, poi.getLocation());

		wayPoint.setTrackId(mTrack.getId());
		wayPoint.setLocation(poiLocation);
		wayPoint.setTitle(poi.getTitle());
		wayPoint.setDescription(poi.getDescription());
		wayPoint.setContentType(WayPoint.getContentTypeFromString(poi.getContentType()));
		// Content type 1 is handled as a photo. The content location is resolved against the CSV
		// file's directory and copied into the track's photo folder. If the file is absent, lies
		// outside that directory, or the copy fails, the waypoint is kept without content.
		if(1 == wayPoint.getContentType()) {
			Photo photo = new Photo(mContext);
			File destinationPhotoDir = TrackMyTrip.getTrackPhotosFolder(mTrack.getId());

			String csvDir = new File(mCSVFilePath).getParent();
			File sourcePhoto = null;
			if(null != csvDir) {
				sourcePhoto = new File(csvDir + "/" + poi.getContentLocation());
				if(sourcePhoto.exists() && isInsideFolder(csvDir, sourcePhoto)) {
					File destinationFile = new File(destinationPhotoDir.getAbsolutePath() + "/" + sourcePhoto.getName());
					try {
						FileSystemUtils.copyFileUsingFileStreams(sourcePhoto, destinationFile);
						photo.setAbsolutePath(destinationFile.getAbsolutePath());
						wayPoint.setContent(photo);
						wayPoint.update();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		waypoints.add(wayPoint);
	}

	@Override
	public void finishedParsing() {
		mTrack.setTrackingStartedAt(minTime);
		mTrack.setTrackingStoppedAt(maxTime);
		mTrack.addWaypoints(waypoints);

		// Segments are built only when there are points, because their times are read from the
		// locations list; the track is updated either way.
		if(locations.size() > 0) {
			List<Segment> stored_segments = new ArrayList<Segment>();
			for(CSVParser.Segment segment: segments) {
				Segment stored_segment = new Segment(mContext);
				stored_segment.setTrackId(mTrack.getId());
				stored_segment.setStartIdx(segment.getSegmentStart());
				// Segment times come from the points at its bounds. For example, a segment 0..4
				// takes the times of the first and fifth points.
				stored_segment.setStartedAt(locations.get(segment.getSegmentStart()).getCreatedAt());
				stored_segment.setStopIdx(segment.getSegmentStop());
				stored_segment.setStoppedAt(locations.get(segment.getSegmentStop()).getCreatedAt());
				stored_segments.add(stored_segment);
			}

			mTrack.addSegments(stored_segments);
			mTrack.addTrackLocations(locations);
		}
		mTrack.update();
	}

	private Location createLocation(Track track, CSVParser.TrackLocation trackLocation) {
		Location location_ = new Location(IMPORT_PROVIDER);

		location_.setLatitude(Double.valueOf(trackLocation.getLatitude()));
		location_.setLongitude(Double.valueOf(trackLocation.getLongitude()));
		System.currentTimeMillis();

		long locTime;
		location_.setAltitude(Double.valueOf(trackLocation.getAltitude()));
		String createdAtStr = trackLocation.getCreatedAt();
		Date createdAt;
		try {
			// A null time string, or one that fails to parse, uses the track's creation time as it
			// stands when the point is built.
			if(null != createdAtStr) {
				createdAt = TrackMyTrip.formatDateString(createdAtStr);
				locTime = createdAt.getTime();
			} else {
				locTime = track.getCreatedAt();
			}
		} catch (ParseException ex) {
			locTime = track.getCreatedAt();
		}
		location_.setSpeed(Float.valueOf(trackLocation.getSpeed()));
		location_.setAccuracy(Float.valueOf(trackLocation.getAccuracy()));
		location_.setBearing(Float.valueOf(trackLocation.getBearing()));
		location_.setTime(locTime);

		return location_;
	}

	/**
	 * Compares canonical paths, which resolve .. and links. Appending the separator keeps
	 * /data/trip from matching /data/tripX/a.jpg. Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private POILocation createPOILocation(Track track, CSVParser.TrackLocation trackLocation) {
		Location location_ = createLocation(track, trackLocation);
		return new POILocation(mContext, location_);
	}

	private TrackerLocation createTrackerLocation(Track track, CSVParser.TrackLocation trackLocation) {
		Location location_ = createLocation(track, trackLocation);
		return new TrackerLocation(location_, track.getId());
	}

	public Track getTrack() {
		return mTrack;
	}

	/**
	 * The file path is only used to find the directory that waypoint photos are copied from.
	 */
	public CSVParserModelImpl(Context context, String csvFilePath) {
		this.mContext = context;
		this.mCSVFilePath = csvFilePath;
	}
}
