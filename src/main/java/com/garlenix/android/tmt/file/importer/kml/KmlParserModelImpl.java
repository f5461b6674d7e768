/*
 * Collects parsed placemarks and turns them into stored tracks. addPlacemark sorts POI and TRACKS
 * placemarks into two lists, and all the track building waits until finishedParsing. That method
 * creates one Track per track placemark, or, when there are none, a single Track holding only
 * waypoints. Each Track is stored first to get an id, then filled with waypoints, locations and
 * segments, then updated. If any step throws, the stored track is deleted and the exception
 * rethrown. minTime and maxTime are shared fields that the create methods reset and use as scratch
 * state, so tracks must be built one after another.
 */
package com.garlenix.android.tmt.file.importer.kml;

import android.content.Context;
import android.location.Location;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.geotools.sax.parser.kml.IKMLModel;
import com.garlenix.android.tmt.geotools.sax.parser.kml.KMLLocation;
import com.garlenix.android.tmt.geotools.sax.parser.kml.KMLTrack;
import com.garlenix.android.tmt.geotools.sax.parser.kml.Placemark;
import com.garlenix.android.tmt.geotools.sax.parser.kml.Placemark.ContentType;
import com.garlenix.android.tmt.geotools.sax.parser.kml.Placemark.PlacemarkType;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Photo;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.FileSystemUtils;
import com.garlenix.android.tmt.utils.TrackActivityConverter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KmlParserModelImpl implements IKMLModel {
	private static final String TAG = "KmlParserModelImpl";
	private Context mContext;
	private String mKmlFilePath;

	/**
	 * Provider name set on every Location built here, which marks imported points.
	 */
	public static final String IMPORT_PROVIDER = "ImportedKMLLocation";
	private String mDocumentName;

	/**
	 * Scratch bounds for the track being built: the earliest segment start and the latest segment
	 * stop. Each create method resets the values it uses before reading them.
	 */
	private long minTime = Integer.MAX_VALUE;
	private long maxTime = 0;

	/**
	 * Filled in the same order as the placemarks in the tracks list, so getTrack returns the first
	 * track placemark's result.
	 */
	private List<Track> mImportedTracks = new ArrayList<>();
	private List<Placemark> pois = new ArrayList<>();
	private List<Placemark> tracks = new ArrayList<>();

	public KmlParserModelImpl(Context context, String kmlFilePath) {
		mContext = context;
		mKmlFilePath = kmlFilePath;
	}

	/**
	 * Create and initialize a Location from a parsed location data.
	 * Falls back to the track's creation time if no date can be parsed.
	 */
	private Location createLocation(Track track, KMLLocation l, String dateString) {
		Location loc = new Location(IMPORT_PROVIDER);
		loc.setLatitude(l.getLatitude());
		loc.setLongitude(l.getLongitude());

		long fixTimeMillis;
		loc.setAltitude(l.getAltitude());

		// Time precedence: an explicit dateString wins over the location's own createdAt. If
		// neither is present, or the chosen one fails to parse, the track's creation time is used.
		// Example: dateString is null and createdAt cannot be parsed, so the ParseException branch
		// takes track.getCreatedAt().
		String locationDate = l.getCreatedAt();
		if (dateString != null) {
			locationDate = dateString;
		}

		if (locationDate != null) {
			long timeMillis;
			try {
				timeMillis = TrackMyTrip.formatDateString(locationDate).getTime();
				fixTimeMillis = timeMillis;
			} catch (ParseException e1) {
				fixTimeMillis = track.getCreatedAt();
			}
		} else {
			fixTimeMillis = track.getCreatedAt();
		}

		loc.setSpeed(l.getSpeed());
		loc.setAccuracy(l.getAccuracy());
		loc.setBearing(l.getBearing());
		loc.setTime(fixTimeMillis);

		return loc;
	}

	/**
	 * Creates and initializes a POILocation from a parsed location data.
	 */
	private POILocation createPOILocation(Track track, KMLLocation l, String dateString) {
		Location loc = createLocation(track, l, dateString);
		POILocation poi = new POILocation(mContext, loc);
		return poi;
	}

	/**
	 * Creates a Track from a multi-tracks Placemark.
	 */
	private Track createTrackFromMultitrack(Placemark placemark) {
		// addPlacemark only puts TRACKS placemarks into the tracks list, so this guard returns
		// null only if it is called from elsewhere.
		if (placemark.getPlacemarkType() != PlacemarkType.TRACKS) {
			return null;
		}

		Track track = new Track(mContext);
		track.trackingStopped();
		// Starting minTime at the current time gives the import time as the fallback creation
		// date. Segment starts then lower it.
		minTime = System.currentTimeMillis();
		maxTime = 0;

		// Stored before it is filled so that storedTrack.getId() exists for waypoints, locations,
		// segments and the photo folder.
		Track storedTrack = Track.store(track, mContext);
		try {
			if (placemark.getCreatedAt() != null && !placemark.getCreatedAt().equals("")) {
				try {
					storedTrack.setCreatedAt(TrackMyTrip.formatDateString(placemark.getCreatedAt()).getTime());
				} catch (ParseException e) {
					storedTrack.setCreatedAt(minTime);
				}
			} else {
				storedTrack.setCreatedAt(minTime);
			}

			int tracksCount = Track.getStoredTracksCnt(mContext);
			String title;

			// A document name overrides every placemark name, so several tracks from one document
			// share one title. The stored-track count is only used for the fallback title.
			if (mDocumentName == null) {
				title = placemark.getName();

				if (title == null || title.equals("")) {
					title = "ImportedTrack_" + tracksCount;
				}
			} else {
                title = mDocumentName;
            }
			storedTrack.setTitle(title);
			storedTrack.setDescription(placemark.getDescription());

			// An empty type gives activity 0, and a numeric type such as "3" is used directly as
			// 3. Any other text goes through TrackActivityConverter.
			if (placemark.getType() == null || placemark.getType().equals("")) {
				storedTrack.setActivity(0);
			} else {
				try {
					storedTrack.setActivity(Integer.parseInt(placemark.getType()));
				} catch (NumberFormatException e) {
					storedTrack.setActivity(TrackActivityConverter.convertFromMyTracksActivity(mContext,
                            placemark.getType()));
				}
			}

			List<WayPoint> waypoints = new ArrayList<>();
			// Every POI in the document is attached to each created track, so with two track
			// placemarks each POI becomes a waypoint on both.
			for (Placemark p : pois) {
				if (p.getPlacemarkType() == PlacemarkType.POI) {
					WayPoint wp = createWayPoint(storedTrack, p);
					if (wp != null) {
						waypoints.add(wp);
					}
				}
			}

			storedTrack.addWaypoints(waypoints);

			List<KMLTrack> multiTracks = placemark.getTracks();
			List<TrackerLocation> trackLocations = new ArrayList<>();
			List<Segment> segments = new ArrayList<>();

			// Points from all KMLTracks go into one flat list, and startIdx/stopIdx index into it.
			// Example: 3 points give indices 0 to 2 and a segment 0–2. A following 1-point track
			// gives index 3, where stopIdx minus startIdx is 0. That adds no segment, but the
			// location is still kept.
			for (KMLTrack multiTrack : multiTracks) {
				List<KMLLocation> trackPoints = multiTrack.getLocations();
				int startIdx = trackLocations.size();
				for (KMLLocation l : trackPoints) {
					TrackerLocation trackerLoc = createTrackerLocation(storedTrack, l, null);
					trackLocations.add(trackerLoc);
				}
				int stopIdx = trackLocations.size() - 1;
				// A segment needs at least two points.
				if (stopIdx - startIdx > 0) {
					Segment segment = new Segment(mContext);
					TrackerLocation startLoc = trackLocations.get(startIdx);
					TrackerLocation lastLoc = trackLocations.get(stopIdx);
					long startedAt = startLoc.getCreatedAt();
					long stoppedAt = lastLoc.getCreatedAt();
					segment.setTrackId(storedTrack.getId());
					segment.setStartIdx(startIdx);
					segment.setStartedAt(startedAt);
					segment.setStopIdx(stopIdx);
					segment.setStoppedAt(stoppedAt);

					minTime = Math.min(minTime, startedAt);
					maxTime = Math.max(maxTime, stoppedAt);

					segments.add(segment);
				}
			}

            // TODO whats the difference between minTime and getCreatedAt()?
			storedTrack.setCreatedAt(Math.min(minTime, storedTrack.getCreatedAt()));

			// Segments and locations are attached only after the creation time has been lowered to
			// the earliest segment start.
			storedTrack.addSegments(segments);
			storedTrack.addTrackLocations(trackLocations);
			// With no segments, the start stays at the import time and the stop is 0.
			storedTrack.setTrackingStartedAt(minTime);
			storedTrack.setTrackingStoppedAt(maxTime);

			// Persists everything set after Track.store.
			storedTrack.update();
		} catch (Exception e) {
			// Removes the partly built track so a failed import leaves nothing stored. The rethrow
			// lets the failure reach the caller.
			storedTrack.delete(true);
			throw e;
		}

		return storedTrack;
	}

    /**
     * Builds a waypoint-only track for documents without track placemarks. Its title falls back to
     * the formatted import time, and both tracking start and stop are set to that time, so it has
     * zero duration.
     */
    private Track createTrackFromPois() {
        Track track = new Track(mContext);
        track.trackingStopped();
        minTime = System.currentTimeMillis();

        // Unlike the multi-track path, the creation time is set before storing, and it is never
        // changed afterwards.
        track.setCreatedAt(minTime);
        Track storedTrack = Track.store(track, mContext);
        try {
            String dateTime = TrackMyTrip.formatDateTime(minTime);

            if (mDocumentName != null) {
                storedTrack.setTitle(mDocumentName);
            } else {
                storedTrack.setTitle("ImportedTrack_" + dateTime);
            }
            storedTrack.setActivity(0);


            List<WayPoint> waypoints = new ArrayList<>();
            for (Placemark p : pois) {
                if (p.getPlacemarkType() == PlacemarkType.POI) {
                    WayPoint wp = createWayPoint(storedTrack, p);
                    if (wp != null) {
                        waypoints.add(wp);
                    }
                }
            }

            storedTrack.addWaypoints(waypoints);

            storedTrack.setTrackingStartedAt(minTime);
            storedTrack.setTrackingStoppedAt(minTime);
            storedTrack.update();
        } catch (Exception e) {
            storedTrack.delete(true);
            throw e;
        }

        return storedTrack;
    }
	
	/**
	 * Both call sites in this file pass a null dateString, so the point's time comes from its own
	 * createdAt or from the track.
	 */
	private TrackerLocation createTrackerLocation(Track track, KMLLocation l,
			String dateString) {

		Location loc = createLocation(track, l, dateString);

		TrackerLocation trackerLoc = new TrackerLocation(loc, track.getId());
		return trackerLoc;
	}
	
	/**
	 * Create and Initialize a WayPoint from parsed WayPoint data.
	 * Content type 1 is a photo, 0 a plain note.
	 */
	private WayPoint createWayPoint(Track track, Placemark p) {
		WayPoint wp = new WayPoint(mContext);
		
		POILocation poi = createPOILocation(track, p.getLocation(), p.getCreatedAt());

		wp.setTrackId(track.getId());
		wp.setLocation(poi);
		wp.setTitle(p.getName());
		wp.setDescription(p.getDescription());

		wp.setContentType(p.getContentType() == ContentType.PHOTO ? 1 : 0);

		// A photo is copied only when its content location resolves inside the KML file's folder
		// and exists. Otherwise the waypoint keeps the photo content type with no content
		// attached.
		if (wp.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
			Photo photo = new Photo(mContext);
			File photoFolder = TrackMyTrip.getTrackPhotosFolder(track.getId());
            String parentPath = new File(mKmlFilePath).getParent();
            if (parentPath != null) {
                // The content location is appended as given and may contain "..", which is why
                // isInsideFolder checks it on the next line.
                File photoFile = new File(parentPath + "/" + p.getContentLocation());
                if (isInsideFolder(new File(parentPath), photoFile) && photoFile.exists()) {
                    File newFile = new File(photoFolder.getAbsolutePath() + "/" + photoFile.getName());
                    try {
                        FileSystemUtils.copyFileUsingFileStreams(photoFile, newFile);
                        photo.setAbsolutePath(newFile.getAbsolutePath());
                        Photo storedPhoto = wp.setContent(photo);
                        wp.update();
                        TrackMyTrip.mediaScanFile(storedPhoto.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
		} 

		return wp;
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the prefix test. The added separator stops
	 * "/x/a" from matching "/x/ab/photo.jpg". An IOException counts as outside, so the photo is
	 * skipped.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

    @Override
    public void addPlacemark(Placemark p) {
        // Placemarks of any other type are dropped.
        if (p.getPlacemarkType() == PlacemarkType.POI) {
            pois.add(p);
        } else if (p.getPlacemarkType() == PlacemarkType.TRACKS) {
            tracks.add(p);
        }
    }

    @Override
    public void finishedParsing() {
        // Track placemarks take precedence. The POI-only track is built only when there are none,
        // since POIs already become waypoints on each multi-track.
        if (tracks.size() > 0) {
            Track importedTrack;
            Iterator<Placemark> iter = tracks.iterator();
            while (iter.hasNext()) {
                importedTrack = createTrackFromMultitrack(iter.next());
                if (importedTrack != null) {
                    mImportedTracks.add(importedTrack);
                }
            }
        } else if (pois.size() > 0) {
            Track importedTrack = createTrackFromPois();
            if (importedTrack != null) {
                mImportedTracks.add(importedTrack);
            }
        }
    }

    /**
     * Returns only the first of possibly several imported tracks.
     */
    public Track getTrack() {
		if (mImportedTracks.size() > 0) {
			return mImportedTracks.get(0);
		} else {
			return null;
		}
	}

    /**
     * Returns the internal list itself, so changes the caller makes to it change the model's list.
     */
    public final List<Track> getTracks() {
        return mImportedTracks;
    }

    @Override
    public void setDocumentName(String name) {
        mDocumentName = name;
    }
}
