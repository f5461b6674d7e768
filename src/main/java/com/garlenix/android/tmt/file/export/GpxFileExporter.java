/*
 * Writes one track as a GPX 1.1 XML document to an output stream. The document has metadata built
 * from the track and the app's string resources, then one wpt per waypoint, then a single trk.
 * Each trkseg in the trk covers an index range of the location list. The constructor only stores
 * its inputs, and writeTrack streams them through locations2GPX. Segment start and stop indexes
 * point into the locations list given to the constructor, so the two must describe the same track.
 */
package com.garlenix.android.tmt.file.export;

import android.content.Context;
import android.util.Xml;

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

import org.xmlpull.v1.XmlSerializer;

public class GpxFileExporter implements ITrackExporter {
	
	private Context mContext;
	private Track mTrack;
	/**
	 * Each segment's start and stop indexes refer into mTrackLocationsOut.
	 */
	private List<Segment> mTrackSegments;	
	private List<TrackerLocation> mTrackLocationsOut;

	public GpxFileExporter(Context context, Track track, List<Segment> segments, List<TrackerLocation> locationsOut) {
		mContext = context;
		mTrack = track;
		mTrackSegments = segments;		
		mTrackLocationsOut = locationsOut;
	}

	/**
	 * Emits elements strictly in document order with one serializer; if an IOException interrupts
	 * it, endDocument is never reached and fileOut holds an unfinished document.
	 */
	private void locations2GPX(OutputStream fileOut) throws IOException {
		List<WayPoint> waypoints = mTrack.getWaypoints();

		XmlSerializer s = Xml.newSerializer();
		// Output is encoded as UTF-8, and the declaration marks the document standalone.
		s.setOutput(fileOut, "utf-8");
		s.startDocument("UTF-8", true);
		s.startTag("", "gpx");
		// XmlSerializer accepts attributes only directly after startTag, so version, xmlns and
		// creator must precede the metadata child.
		s.attribute("", "version", "1.1");
		s.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
		s.attribute("", "creator", mContext.getResources().getString(R.string.app_creator));
		s.startTag("", "metadata");
		s.startTag("", "name"); // metadata
		s.text(mTrack.getTitle());
		s.endTag("", "name"); // metadata
		s.startTag("", "desc"); // metadata
		s.text(mTrack.getDescription());
		s.endTag("", "desc"); // metadata
		s.startTag("", "author");
		s.startTag("", "name");
		s.text(mContext.getResources().getString(R.string.app_creator));
		s.endTag("", "name");
		s.startTag("", "email");
		s.text(mContext.getResources().getString(R.string.app_author_email));
		s.endTag("", "email");
		s.endTag("", "author");
		s.startTag("", "copyright");
		s.attribute("", "author", mContext.getResources().getString(R.string.app_copyright_author));
		s.startTag("", "year");
		s.text(mContext.getResources().getString(R.string.app_copyright_year));
		s.endTag("", "year");
		s.endTag("", "copyright");
		s.startTag("", "link");
		s.attribute("", "href", mContext.getResources().getString(R.string.app_company_link));
		s.endTag("", "link");
		s.startTag("", "time");
		// Millisecond timestamps are turned into export time text by the shared TrackMyTrip
		// helper, as for every time element below.
		s.text(TrackMyTrip.millisecToExportTimeString(mTrack.getCreatedAt()));
		s.endTag("", "time");
		s.endTag("", "metadata");


		// All waypoints are written before the trk element, their children in GPX 1.1's order.
		for (WayPoint waypoint : waypoints) {
			POILocation loc = waypoint.getLocation();
			s.startTag("", "wpt");
			s.attribute("", "lat", String.valueOf(loc.getLatitude()));
			s.attribute("", "lon", String.valueOf(loc.getLongitude()));
			s.startTag("", "ele");
			s.text(String.valueOf(loc.getAltitude()));
			s.endTag("", "ele");
			s.startTag("", "time");
			s.text(TrackMyTrip.millisecToExportTimeString(waypoint.getCreatedAt()));
			s.endTag("", "time");
			s.startTag("", "name");
			s.text(waypoint.getTitle());
			s.endTag("", "name");
			s.startTag("", "desc");
			s.text(waypoint.getDescription());
			s.endTag("", "desc");
			
			// content type 1: photo waypoint
			if(waypoint.getContentType() == WayPoint.CONTENT_TYPE_PHOTO) {
				// A photo waypoint gets an extensions block only when a relative photo path is
				// found; with a null path, even a non-empty address is left out.
				String relwpPath = Exporter.getRealtivePhotoPath(waypoint);				
				if(relwpPath != null) {
					s.startTag("", "extensions");
					s.startTag("", "contenttype");
					s.text(waypoint.getContentTypeString());
					s.endTag("", "contenttype");
					s.startTag("", "contentlocation");
					s.text(relwpPath);
					s.endTag("", "contentlocation");					
					// An address is written only when it is non-null and not the empty string.
					if(waypoint.getAddress() != null && !waypoint.getAddress().equals("")) {
						s.startTag("", "address");
						s.text(waypoint.getAddress());
						s.endTag("", "address");
					}
					s.endTag("", "extensions");
				}
			} else {
				// Non-photo waypoints get extensions only to carry the address, so a waypoint
				// without an address has none.
				if(waypoint.getAddress()!= null && !waypoint.getAddress().equals("")) {
					s.startTag("", "extensions");
					s.startTag("", "address");
					s.text(waypoint.getAddress());
					s.endTag("", "address");
					s.endTag("", "extensions");
				}
			}

			s.endTag("", "wpt");
		}

		s.startTag("", "trk");
		s.startTag("", "name"); // trk
		s.text(mTrack.getTitle());
		s.endTag("", "name"); // trk
		s.startTag("", "desc"); // trk
		s.text(mTrack.getDescription());
		s.endTag("", "desc"); // trk
		// Activity 0 means no type element; otherwise the number itself is the text, so activity 3
		// gives type 3.
		if (mTrack.getActivity() != 0) {           
			s.startTag("", "type"); // trk
			s.text(String.valueOf(mTrack.getActivity()));
			s.endTag("", "type"); // trk 			
		}
		// For each segment write all its trkpt
		for (Segment seg : mTrackSegments) {
			s.startTag("", "trkseg");
			int start = seg.getStartIdx();
			// a stop index of -1 means the segment runs to the last location
			int stop = (seg.getStopIdx() == -1)? mTrackLocationsOut.size() - 1 : seg.getStopIdx();
			// Write track points
			for(int i = start; i <= stop; i++) {
				TrackerLocation loc = mTrackLocationsOut.get(i);
				s.startTag("", "trkpt");
				s.attribute("", "lat", String.valueOf(loc.getLatitude()));
				s.attribute("", "lon", String.valueOf(loc.getLongitude()));
				s.startTag("", "ele");
				s.text(String.valueOf(loc.getAltitude()));
				s.endTag("", "ele");
				s.startTag("", "time");
				s.text(TrackMyTrip.millisecToExportTimeString(loc.getCreatedAt()));
				s.endTag("", "time");
				// Every track point carries speed, accuracy and bearing as extensions in this
				// fixed order.
				s.startTag("", "extensions");
				s.startTag("", "speed");
				s.text(String.valueOf(loc.getSpeed()));
				s.endTag("", "speed");
				s.startTag("", "accuracy");
				s.text(String.valueOf(loc.getAccuracy()));
				s.endTag("", "accuracy");
				s.startTag("", "bearing");
				s.text(String.valueOf(loc.getBearing()));
				s.endTag("", "bearing");
				s.endTag("", "extensions");
				s.endTag("", "trkpt");
			} // for each point
			s.endTag("", "trkseg");
		} // for each segment
		s.endTag("", "trk");
		s.endTag("", "gpx");
		s.endDocument();
	}

	@Override
	public boolean writeTrack(OutputStream fout) throws ExportException {
		// The method either returns true or throws, so callers learn of failure only through
		// ExportException.
		boolean exported = true;		
		try {		      
			locations2GPX(fout);			
		} catch (IOException e1) {
			// Only the IOException's message is passed on, not the exception itself.
			throw new ExportException(e1.getMessage());
		} 
		return exported;
	}
}
