/*
 * Receives GPX parse callbacks, mirrors them into the parser's GPXObject, and turns them into a
 * stored Track with locations, segments and waypoints. startParsing must come first: it keeps the
 * GPXObject and stores an empty stopped track whose id later points and waypoints take. Points and
 * waypoints are buffered while the earliest and latest point times are tracked. finishedParsing
 * sets the title, description, activity and times from the GPXObject, builds segments from point
 * indexes, and derives speeds from timestamps when no point carries one. It then attaches
 * everything and updates the track.
 */
package com.garlenix.android.tmt.file.importer.gpx;

import android.content.Context;
import android.location.Location;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.geotools.sax.parser.GeoPointer;
import com.garlenix.android.tmt.geotools.sax.parser.PointOfInterest;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXObject;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXRoute;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXSegment;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXTrack;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.IGPXModel;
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
import java.util.Map;

/**
 * GPX parser callback implementation, stores the parsed track, locations and waypoints
 * 
 */
public class GpxParserModelImpl implements IGPXModel {
	public static final String IMPORT_PROVIDER = "ImportedGPXLocation";

	private GPXObject gpxObject;

	/**
	 * Earliest point time. startParsing resets it to the import time, so it never exceeds that.
	 */
	private long minTime = 2147483647L;
	/**
	 * Latest point time. It stays 0 when no point is added, so the stop time is then 0.
	 */
	private long maxTime = 0L;
	private Track mTrack = null;
	private List<WayPoint> waypoints = new ArrayList<WayPoint>();
	/**
	 * Kept in parse order, because GPX segment start and stop indexes address this list.
	 */
	private List<TrackerLocation> locations = new ArrayList<TrackerLocation>();
	private String mGPXFilePath;

	@Override
	public void addTrackPoint(GeoPointer geoPointer) {
		// Each point is also added to the GPX object's track, besides being buffered in the
		// locations list.
		gpxObject.getTrack().addGeoPointer(geoPointer);

		TrackerLocation tmtLocation = createTrackerLocation(mTrack, geoPointer);
		locations.add(tmtLocation);

		minTime = Math.min(minTime, tmtLocation.getCreatedAt());
		maxTime = Math.max(maxTime, tmtLocation.getCreatedAt());
	}
	
	/**
	 * Returns true only when every point has a positive time and none has a positive speed. With
	 * no points it returns true.
	 */
	private boolean isSpeedBasedOnCreationDatePossible() {
		// check if we have valid and correct createdAt values in locations data
		for (TrackerLocation trackerLocation : locations) {
			if (trackerLocation.getCreatedAt() <= 0L) {
				return false;
			}
			// if speed set then we have speed not based on creation time
			if (trackerLocation.getSpeed() > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * For each segment, every point after the first gets its distance to the previous point
	 * divided by the elapsed seconds. Speeds above the configured maximum are not set, and the
	 * first point of each segment keeps its own speed.
	 */
	private void calcSpeedBasedOnCreationDate() {
		float reasonableSpeed = new TrackerStateManager(mContext).getMaxReasonableSpeed();
		for (GPXSegment segment: gpxObject.getTrackSegments()) {
			Location prevLoc = locations.get(segment.getStartIndex()).toLocation(); // initially previous is first

			for (int i = segment.getStartIndex() + 1; i <= segment.getStopIndex(); ++i) {
				TrackerLocation currentTrackerLocation = locations.get(i);
				Location currentLoc = currentTrackerLocation.toLocation();

				float distance = currentLoc.distanceTo(prevLoc);
				// The long division truncates before the float conversion. For example, 10 500 ms
				// becomes 10 s, and 50 m over that gives 5 m/s.
				float timeDiff = (currentLoc.getTime() - prevLoc.getTime()) / 1000L; // whole sec
				float speed = distance / timeDiff; // m/s

				if(speed <= reasonableSpeed) {
					currentTrackerLocation.setSpeed(speed);
				}

				// The previous point moves on even when the speed is rejected, so the next value
				// is measured from this point.
				prevLoc = currentLoc;
			}
		}
	}

	@Override
	public void addTrackSegment(GPXSegment trackSegment) {
		gpxObject.addSegment(trackSegment);
	}

	@Override
	public void addWayPoint(PointOfInterest waypoint) {
		gpxObject.addPoint(waypoint);

		WayPoint wayPoint = new WayPoint(mContext);

		POILocation poiLocation = createPOILocation(mTrack, waypoint.getGeoPointer());

		wayPoint.setTrackId(mTrack.getId());
		wayPoint.setLocation(poiLocation);
		// Name, description and address are each read from their map under the key "all".
		Map<String,String> poiName = waypoint.getName();
		wayPoint.setTitle(poiName.get("all"));

		Map<String,String> poiDesc = waypoint.getDesc();
		wayPoint.setDescription(poiDesc.get("all"));

		Map<String,String> poiAddr = waypoint.getAddr();
		wayPoint.setAddress(poiAddr.get("all"));

		String waypointContent = waypoint.getContentType();
		// A missing content type marks the waypoint as having no content. Type 1 is a photo: it is
		// copied from the GPX file's directory into the track's photo folder, but only if it
		// exists and lies inside that directory. Otherwise the waypoint is kept without content.
		if (null != waypointContent) {
			wayPoint.setContentType(WayPoint.getContentTypeFromString(waypoint.getContentType()));
			if(1 == wayPoint.getContentType()) {
				Photo photo = new Photo(mContext);
				File destinationPhotoDir = TrackMyTrip.getTrackPhotosFolder(mTrack.getId());

				String gpxDir = new File(mGPXFilePath).getParent();
				File sourcePhoto = null;
				if(null != gpxDir) {
					sourcePhoto = new File(gpxDir + "/" + waypoint.getContentLocation());
					if(sourcePhoto.exists() && isInsideFolder(gpxDir, sourcePhoto)) {
						File destinationFile = new File(destinationPhotoDir.getAbsolutePath() + "/" + sourcePhoto.getName());
						try {
							FileSystemUtils.copyFileUsingFileStreams(sourcePhoto, destinationFile);
							photo.setAbsolutePath(destinationFile.getAbsolutePath());
							wayPoint.setContent(photo);
							// The waypoint is only updated here, after its photo is attached. All
							// waypoints are handed to the track in finishedParsing.
							wayPoint.update();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			wayPoint.setContentType(WayPoint.CONTENT_TYPE_NOCONTENT);
		}

		waypoints.add(wayPoint);
	}

	@Override
	public void startParsing(GPXObject gpxObject) {
		this.gpxObject = gpxObject;

		mTrack = new Track(mContext);
		mTrack.trackingStopped();
		long currentTime = System.currentTimeMillis();
		mTrack.setCreatedAt(currentTime);

		minTime = currentTime;

		mTrack = Track.store(mTrack, mContext);
	}

	@Override
	public void finishedParsing() {
		// Counted before the title is chosen, to build the fallback name. For example, a count of
		// 3 gives ImportedTrack_3.
		int numberOfTracks = Track.getStoredTracksCnt(mContext);

		// A file date that fails to parse falls back to the earliest point time. With no date, the
		// import time from startParsing stays.
		if (null != gpxObject.getDate() && !gpxObject.getDate().equals("")) {
			Date createdAt;
			try {
				createdAt = TrackMyTrip.formatDateString(gpxObject.getDate());
				mTrack.setCreatedAt(createdAt.getTime());
			} catch (ParseException ex) {
				mTrack.setCreatedAt(minTime);
			}
		}

		mTrack.trackingStopped();

		String gpxName = gpxObject.getName();
		
		if(null == gpxName || gpxName.equals("")) {
			gpxName = "ImportedTrack_" + numberOfTracks;
		}
		
		mTrack.setTitle(gpxName);
		mTrack.setDescription(gpxObject.getDescr());

		// The type must be a plain integer string; anything else, or no type, gives activity 0.
		int activityType = 0;
		try {
			if(null != gpxObject.getType() && !gpxObject.getType().equals("")) {
				activityType = Integer.parseInt(gpxObject.getType());
			}
		} catch (NumberFormatException ex) {
			activityType = 0; // default activity type
		}
		mTrack.setActivity(activityType);
		// Keeps the creation time from being later than the earliest point. For example, a file
		// date of 12:00 with a first point at 09:00 gives 09:00.
		mTrack.setCreatedAt(Math.min(minTime, mTrack.getCreatedAt()));
		mTrack.setTrackingStartedAt(minTime);
		mTrack.setTrackingStoppedAt(maxTime);

		mTrack.addWaypoints(waypoints);

		List<Segment> stored_segments = new ArrayList<Segment>();
		for (GPXSegment segment: gpxObject.getTrackSegments()) {
			Segment stored_segment = new Segment(mContext);
			stored_segment.setTrackId(mTrack.getId());
			stored_segment.setStartIdx(segment.getStartIndex());
			// Segment indexes address the locations list, so each start and stop must fall within
			// the points already added.
			stored_segment.setStartedAt(locations.get(segment.getStartIndex()).getCreatedAt());
			stored_segment.setStopIdx(segment.getStopIndex());
			stored_segment.setStoppedAt(locations.get(segment.getStopIndex()).getCreatedAt());
			stored_segments.add(stored_segment);
		}

		// try to recover speed information from available provided locations data
		if(isSpeedBasedOnCreationDatePossible()) {
			calcSpeedBasedOnCreationDate();
		}

		mTrack.addSegments(stored_segments);
		mTrack.addTrackLocations(locations);
		mTrack.update();
	}

	private Location createLocation(Track track, GeoPointer geoPointer) {
		
		// The time comes from the point's time string. When that string is absent or unparseable,
		// the track's current creation time is used.
		Location location_ = new Location(IMPORT_PROVIDER);
		
		location_.setLatitude(geoPointer.getLatitude());
		location_.setLongitude(geoPointer.getLongitude());
		System.currentTimeMillis();

		long locTime;
		location_.setAltitude(geoPointer.getElevation());
		String createdAtStr = geoPointer.getTime();
		Date createdAt;
		try {
			if(null != createdAtStr) {
				createdAt = TrackMyTrip.formatDateString(createdAtStr);
				locTime = createdAt.getTime();
			} else {
				locTime = track.getCreatedAt();
			}
		} catch (ParseException ex) {
			locTime = track.getCreatedAt();
		}
		location_.setSpeed(geoPointer.getSpeed());
		location_.setAccuracy(geoPointer.getAccuracy());
		location_.setBearing(geoPointer.getBearing());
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

	private POILocation createPOILocation(Track track, GeoPointer geoPointer) {
		Location location_ = createLocation(track, geoPointer);
		return new POILocation(mContext, location_);
	}

	private TrackerLocation createTrackerLocation(Track track, GeoPointer geoPointer) {
		Location location_ = createLocation(track, geoPointer);
		return new TrackerLocation(location_, track.getId());
	}

	public Track getTrack() {
		return mTrack;
	}

	private Context mContext;

	@Override
	public void addRoute(GPXRoute route) {
		gpxObject.setRoute(route);
	}

	@Override
	public void addTrack(GPXTrack track) {
		gpxObject.setTrack(track);
	}

	/**
	 * The file path is only used to find the directory that waypoint photos are copied from.
	 */
	public GpxParserModelImpl(Context context, String gpxFilePath) {
		this.mContext = context;
		this.mGPXFilePath = gpxFilePath;
	}
}
