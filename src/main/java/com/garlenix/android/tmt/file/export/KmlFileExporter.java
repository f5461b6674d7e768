package com.garlenix.android.tmt.file.export;

import android.content.Context;
import android.util.Xml;

import com.garlenix.android.tmt.TrackMyTrip;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.api.ITrackExporter;
import com.garlenix.android.tmt.exception.ExportException;
import com.garlenix.android.tmt.model.POILocation;
import com.garlenix.android.tmt.model.Segment;
import com.garlenix.android.tmt.model.Track;
import com.garlenix.android.tmt.model.TrackerLocation;
import com.garlenix.android.tmt.model.WayPoint;
import com.garlenix.android.tmt.utils.UnitsUtils;
import com.garlenix.android.tmt.utils.ZipUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes one track as a KML 2.2 document: a Document named after the track, the track Placemark
 * as a gx:MultiTrack with one gx:Track per segment (all when, then all gx:coord, then the speed,
 * bearing and accuracy arrays), then one Placemark per waypoint. A photo waypoint's description
 * holds an img tag with its path under photos/, which KmzFileExporter fills. Segment indices
 * always refer to the location list passed in here. The stream is left open, so a KMZ can add
 * more entries after it.
 */
public class KmlFileExporter implements ITrackExporter {

	private static final String KML_NS = "http://www.opengis.net/kml/2.2";
	private static final String GX_NS = "http://www.google.com/kml/ext/2.2";
	private static final String TRACK_STYLE_ID = "trackStyle";
	private static final String TRACK_SCHEMA_ID = "trackSchema";

	private Context mContext;
	private Track mTrack;
	private List<Segment> mTrackSegments;
	private List<TrackerLocation> mTrackLocationsOut;

	public KmlFileExporter(Context context, Track track, List<Segment> segments, List<TrackerLocation> locationsOut) {
		mContext = context;
		mTrack = track;
		mTrackSegments = segments;
		mTrackLocationsOut = locationsOut;
	}

	/**
	 * Writes an element with text, or nothing when the text is null.
	 */
	private static void textTag(XmlSerializer s, String ns, String name, String text) throws IOException {
		if (text != null) {
			s.startTag(ns, name);
			s.text(text);
			s.endTag(ns, name);
		}
	}

	private void writeSimpleArrayField(XmlSerializer s, String name) throws IOException {
		s.startTag(GX_NS, "SimpleArrayField");
		s.attribute("", "name", name);
		s.attribute("", "type", "float");
		s.endTag(GX_NS, "SimpleArrayField");
	}

	private void locations2KML(OutputStream fileOut) throws IOException {
		TrackerStateManager stateMgr = new TrackerStateManager(mContext);

		XmlSerializer s = Xml.newSerializer();
		// The encoding given to the writer and the one declared in the XML header must stay the
		// same.
		s.setOutput(fileOut, "utf-8");
		s.startDocument("UTF-8", true);
		// The reader matches gx elements by their qName, so the prefix must be exactly "gx".
		s.setPrefix("", KML_NS);
		s.setPrefix("gx", GX_NS);
		s.startTag(KML_NS, "kml");
		s.startTag(KML_NS, "Document");
		// The document name becomes the title of the imported track.
		textTag(s, KML_NS, "name", mTrack.getTitle());

		s.startTag(KML_NS, "Style");
		s.attribute("", "id", TRACK_STYLE_ID);
		s.startTag(KML_NS, "LineStyle");
		textTag(s, KML_NS, "color", UnitsUtils.convertToABGR(stateMgr.getTrackColor()));
		textTag(s, KML_NS, "width", String.valueOf(stateMgr.getTrackWidth()));
		s.endTag(KML_NS, "LineStyle");
		s.endTag(KML_NS, "Style");

		s.startTag(KML_NS, "Schema");
		s.attribute("", "id", TRACK_SCHEMA_ID);
		writeSimpleArrayField(s, "speed");
		writeSimpleArrayField(s, "bearing");
		writeSimpleArrayField(s, "accuracy");
		s.endTag(KML_NS, "Schema");

		// The track placemark
		s.startTag(KML_NS, "Placemark");
		textTag(s, KML_NS, "name", mTrack.getTitle());
		textTag(s, KML_NS, "description", mTrack.getDescription());
		s.startTag(KML_NS, "TimeStamp");
		textTag(s, KML_NS, "when", TrackMyTrip.millisecToExportTimeString(mTrack.getCreatedAt()));
		s.endTag(KML_NS, "TimeStamp");
		textTag(s, KML_NS, "styleUrl", "#" + TRACK_STYLE_ID);
		s.startTag(KML_NS, "ExtendedData");
		s.startTag(KML_NS, "Data");
		s.attribute("", "name", "type");
		textTag(s, KML_NS, "value", String.valueOf(mTrack.getActivity()));
		s.endTag(KML_NS, "Data");
		s.endTag(KML_NS, "ExtendedData");
		s.startTag(GX_NS, "MultiTrack");
		textTag(s, KML_NS, "altitudeMode", "absolute");
		textTag(s, GX_NS, "interpolate", "0");
		// One gx:Track per segment
		for (Segment seg : mTrackSegments) {
			int start = seg.getStartIdx();
			// a stop index of -1 means the segment runs to the last location
			int stop = (seg.getStopIdx() == -1)? mTrackLocationsOut.size() - 1 : seg.getStopIdx();
			List<TrackerLocation> locs = new ArrayList<TrackerLocation>();
			for (int i = start; i <= stop; i++) {
				locs.add(mTrackLocationsOut.get(i));
			}

			s.startTag(GX_NS, "Track");
			textTag(s, KML_NS, "altitudeMode", "absolute");
			for (TrackerLocation loc : locs) {
				textTag(s, KML_NS, "when", TrackMyTrip.millisecToExportTimeString(loc.getCreatedAt()));
			}
			for (TrackerLocation loc : locs) {
				textTag(s, GX_NS, "coord", loc.getLongitude() + " " + loc.getLatitude() + " " + loc.getAltitude());
			}
			s.startTag(KML_NS, "ExtendedData");
			s.startTag(KML_NS, "SchemaData");
			s.attribute("", "schemaUrl", "#" + TRACK_SCHEMA_ID);
			s.startTag(GX_NS, "SimpleArrayData");
			s.attribute("", "name", "speed");
			for (TrackerLocation loc : locs) {
				textTag(s, GX_NS, "value", String.valueOf(loc.getSpeed()));
			}
			s.endTag(GX_NS, "SimpleArrayData");
			s.startTag(GX_NS, "SimpleArrayData");
			s.attribute("", "name", "bearing");
			for (TrackerLocation loc : locs) {
				textTag(s, GX_NS, "value", String.valueOf(loc.getBearing()));
			}
			s.endTag(GX_NS, "SimpleArrayData");
			s.startTag(GX_NS, "SimpleArrayData");
			s.attribute("", "name", "accuracy");
			for (TrackerLocation loc : locs) {
				textTag(s, GX_NS, "value", String.valueOf(loc.getAccuracy()));
			}
			s.endTag(GX_NS, "SimpleArrayData");
			s.endTag(KML_NS, "SchemaData");
			s.endTag(KML_NS, "ExtendedData");
			s.endTag(GX_NS, "Track");
		} // for each segment
		s.endTag(GX_NS, "MultiTrack");
		s.endTag(KML_NS, "Placemark");

		// One placemark per waypoint
		for (WayPoint waypoint : mTrack.getWaypoints()) {
			POILocation loc = waypoint.getLocation();
			s.startTag(KML_NS, "Placemark");
			textTag(s, KML_NS, "name", waypoint.getTitle());
			if (waypoint.getAddress() != null && !waypoint.getAddress().equals("")) {
				textTag(s, KML_NS, "address", waypoint.getAddress());
			}
			// content type 1: photo waypoint, shown by an img tag the importer reads the path from;
			// the importer takes a first description with an img as the photo only, so the text
			// follows in a second one
			String relwpPath = (waypoint.getContentType() == WayPoint.CONTENT_TYPE_PHOTO)? Exporter.getRealtivePhotoPath(waypoint) : null;
			if (relwpPath != null) {
				textTag(s, KML_NS, "description", "<img src=\"" + relwpPath + "\"/>");
			}
			textTag(s, KML_NS, "description", waypoint.getDescription());
			s.startTag(KML_NS, "TimeStamp");
			textTag(s, KML_NS, "when", TrackMyTrip.millisecToExportTimeString(waypoint.getCreatedAt()));
			s.endTag(KML_NS, "TimeStamp");
			s.startTag(KML_NS, "Point");
			textTag(s, KML_NS, "coordinates", loc.getLongitude() + "," + loc.getLatitude() + "," + loc.getAltitude());
			s.endTag(KML_NS, "Point");
			s.endTag(KML_NS, "Placemark");
		}

		s.endTag(KML_NS, "Document");
		s.endTag(KML_NS, "kml");
		// This finishes the document but does not close the stream, so the caller keeps ownership
		// of it.
		s.endDocument();
	}

	/**
	 * The photo of every photo waypoint: its stored path and its path inside a KMZ, as the
	 * description's img tag names it.
	 */
	public Collection<ZipUtils.ContentPath> getRelativeContentPaths() {
		List<ZipUtils.ContentPath> paths = new ArrayList<ZipUtils.ContentPath>();
		for (WayPoint waypoint : mTrack.getWaypoints()) {
			if (waypoint.getContentType() == WayPoint.CONTENT_TYPE_PHOTO && waypoint.getContentPath() != null) {
				ZipUtils.ContentPath cp = new ZipUtils.ContentPath();
				cp.absPath = waypoint.getContentPath();
				cp.relPath = Exporter.getRealtivePhotoPath(waypoint);
				paths.add(cp);
			}
		}
		return paths;
	}

	@Override
	public boolean writeTrack(OutputStream fout) throws ExportException {
		// A failure is reported by throwing; an IOException is passed on as an ExportException
		// carrying only its message.
		try {
			locations2KML(fout);
		} catch (IOException e1) {
			throw new ExportException(e1.getMessage());
		}
		return true;
	}
}
