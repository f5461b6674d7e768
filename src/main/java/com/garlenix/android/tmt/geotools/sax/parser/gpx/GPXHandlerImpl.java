package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import com.garlenix.android.tmt.geotools.sax.parser.GeoPointer;
import com.garlenix.android.tmt.geotools.sax.parser.PointOfInterest;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for GPX 1.0 and 1.1 files. Elements are matched by name without their namespace
 * prefix, so "gpxtpx:speed" counts as "speed". Values go into the current point and waypoint and
 * into the GPXObject: name, description and date from metadata (or the gpx root), else from the
 * first trk that has them, and type from the trk.
 *
 * The model calls are collected while the file is read and made only at the end of the gpx
 * element: startParsing, then in file order addWayPoint per wpt, addRoute per rte, addTrack per
 * trk before its points, addTrackPoint per trkpt and addTrackSegment per non-empty trkseg
 * (inclusive indices into all track points of the file), then finishedParsing. A file that fails
 * to parse therefore reaches the model not at all.
 */
public class GPXHandlerImpl extends DefaultHandler implements IGPXHandler {

	/**
	 * The key under which name, description and address are stored, as GPX gives no language.
	 */
	private static final String ALL_LANGUAGES = "all";

	private IGPXModel gpxModel;
	private GPXObject gpxObject = new GPXObject();
	private List<Runnable> modelCalls = new ArrayList<Runnable>();

	public GPXHandlerImpl(IGPXModel model) {
		super();
		gpxModel = model;
	}

	boolean inAuthor = false;
	boolean inCopyright = false;
	boolean inLink = false;
	boolean inTrk = false;
	boolean inRte = false;

	/**
	 * buffer holds the text since the last start or end tag. context holds one {name, attributes}
	 * pair per open element, with the innermost on top; the attributes are copied, as SAX reuses
	 * its own object.
	 */
	private StringBuffer buffer = new StringBuffer(256);
	private Stack<Object[]> context = new Stack<Object[]>();

	/**
	 * The wpt, trkpt or rtept being read, and for a wpt its waypoint.
	 */
	private GeoPointer currentPoint;
	private PointOfInterest currentPOI;
	private GPXRoute currentRoute;

	private int trackPointCount = 0;
	private int segmentStart = 0;

	private static String localName(String qName) {
		return qName.substring(qName.indexOf(':') + 1);
	}

	private static GeoPointer createGeoPointer(Attributes attrs) {
		return new GeoPointer(Double.parseDouble(attrs.getValue("lat")), Double.parseDouble(attrs.getValue("lon")));
	}

	/**
	 * SAX may split one text node into several calls, so text is accumulated.
	 */
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Text before a child tag belongs to no value, e.g. the whitespace between tags.
		buffer.delete(0, buffer.length());
		String name = localName(qName);
		context.push(new Object[] { name, new AttributesImpl(atts) });

		switch (name) {
			case "gpx": start_gpx(atts); break;
			case "source": start_source(atts); break;
			case "link": start_link(atts); break;
			case "medias": start_medias(atts); break;
			case "metadata": start_metadata(atts); break;
			case "gpxmedia": start_gpxmedia(atts); break;
			case "media": start_media(atts); break;
			case "wptinfos": start_wptinfos(atts); break;
			case "trkinfos": start_trkinfos(atts); break;
			case "rteinfos": start_rteinfos(atts); break;
			case "gpxinfos": start_gpxinfos(atts); break;
			case "wpt": start_wpt(atts); break;
			case "trk": start_trk(atts); break;
			case "rte": start_rte(atts); break;
			case "rtept": start_rtept(atts); break;
			case "speed": start_speed(atts); break;
			case "bearing": start_bearing(atts); break;
			case "accuracy": start_accuracy(atts); break;
			case "trkpt": start_trkpt(atts); break;
			case "extensions": start_extensions(atts); break;
			case "trkseg": start_trkseg(atts); break;
			case "content": start_content(atts); break;
			case "author": start_author(atts); break;
			case "copyright": start_copyright(atts); break;
			case "address": start_address(atts); break;
			case "publisher": start_publisher(atts); break;
			case "bounds": handle_bounds(atts); break;
			case "email": handle_email(atts); break;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		Object[] rec = context.pop();
		String name = (String) rec[0];
		Attributes atts = (Attributes) rec[1];
		// Empty text is passed on as null.
		String text = buffer.length() != 0 ? buffer.toString() : null;
		buffer.delete(0, buffer.length());

		// The text of an element is handled before its end_ method runs.
		switch (name) {
			case "text": handle_text(text, atts); break;
			case "type": handle_type(text, atts); break;
			case "content": handle_content(text, atts); break;
			case "contenttype": handle_contenttype(text, atts); break;
			case "contentlocation": handle_contentlocation(text, atts); break;
			case "thg": handle_thg(text, atts); break;
			case "thl": handle_thl(text, atts); break;
			case "activitytype": handle_activitytype(text, atts); break;
			case "name": handle_name(text, atts); break;
			case "characteristic": handle_characteristic(text, atts); break;
			case "sym": handle_sym(text, atts); break;
			case "speed": handle_speed(text, atts); break;
			case "bearing": handle_bearing(text, atts); break;
			case "accuracy": handle_accuracy(text, atts); break;
			case "desc": handle_desc(text, atts); break;
			case "year": handle_year(text, atts); break;
			case "address": handle_address(text, atts); break;
			case "url": handle_url(text, atts); break;
			case "title": handle_title(text, atts); break;
			case "maxspeed": handle_maxspeed(text, atts); break;
			case "realdistance": handle_realdistance(text, atts); break;
			case "distance": handle_distance(text, atts); break;
			case "elemin": handle_elemin(text, atts); break;
			case "elemax": handle_elemax(text, atts); break;
			case "duration": handle_duration(text, atts); break;
			case "ele": handle_ele(text, atts); break;
			case "radius": handle_radius(text, atts); break;
			case "time": handle_time(text, atts); break;
		}

		switch (name) {
			case "gpx": end_gpx(); break;
			case "source": end_source(); break;
			case "link": end_link(); break;
			case "medias": end_medias(); break;
			case "metadata": end_metadata(); break;
			case "gpxmedia": end_gpxmedia(); break;
			case "media": end_media(); break;
			case "wptinfos": end_wptinfos(); break;
			case "trkinfos": end_trkinfos(); break;
			case "rteinfos": end_rteinfos(); break;
			case "gpxinfos": end_gpxinfos(); break;
			case "wpt": end_wpt(); break;
			case "trk": end_trk(); break;
			case "rte": end_rte(); break;
			case "rtept": end_rtept(); break;
			case "speed": end_speed(); break;
			case "bearing": end_bearing(); break;
			case "accuracy": end_accuracy(); break;
			case "trkpt": end_trkpt(); break;
			case "extensions": end_extensions(); break;
			case "trkseg": end_trkseg(); break;
			case "content": end_content(); break;
			case "author": end_author(); break;
			case "copyright": end_copyright(); break;
			case "address": end_address(); break;
			case "publisher": end_publisher(); break;
		}
	}

	@Override
	public void start_gpx(Attributes attrs) {
	}

	@Override
	public void end_gpx() {
		gpxModel.startParsing(gpxObject);
		for (Runnable call : modelCalls) {
			call.run();
		}
		gpxModel.finishedParsing();
	}

	@Override
	public void start_source(Attributes attrs) {
	}

	@Override
	public void end_source() {
	}

	@Override
	public void start_link(Attributes attrs) {
		inLink = true;
	}

	@Override
	public void end_link() {
		inLink = false;
	}

	@Override
	public void handle_text(String char_vector, Attributes attrs) {
	}

	@Override
	public void start_medias(Attributes attrs) {
	}

	@Override
	public void end_medias() {
	}

	@Override
	public void start_metadata(Attributes attrs) {
	}

	@Override
	public void end_metadata() {
	}

	@Override
	public void start_gpxmedia(Attributes attrs) {
	}

	@Override
	public void end_gpxmedia() {
	}

	@Override
	public void start_media(Attributes attrs) {
	}

	@Override
	public void end_media() {
	}

	@Override
	public void start_wptinfos(Attributes attrs) {
	}

	@Override
	public void end_wptinfos() {
	}

	@Override
	public void start_trkinfos(Attributes attrs) {
	}

	@Override
	public void end_trkinfos() {
	}

	@Override
	public void start_rteinfos(Attributes attrs) {
	}

	@Override
	public void end_rteinfos() {
	}

	@Override
	public void start_gpxinfos(Attributes attrs) {
	}

	@Override
	public void end_gpxinfos() {
	}

	@Override
	public void start_wpt(Attributes attrs) {
		currentPoint = createGeoPointer(attrs);
		currentPOI = new PointOfInterest(currentPoint);
	}

	@Override
	public void end_wpt() {
		final PointOfInterest poi = currentPOI;
		modelCalls.add(() -> gpxModel.addWayPoint(poi));
		currentPOI = null;
		currentPoint = null;
	}

	@Override
	public void start_trk(Attributes attrs) {
		inTrk = true;
		final GPXTrack track = new GPXTrack();
		modelCalls.add(() -> gpxModel.addTrack(track));
	}

	@Override
	public void end_trk() {
		inTrk = false;
	}

	@Override
	public void start_rte(Attributes attrs) {
		inRte = true;
		final GPXRoute route = new GPXRoute();
		currentRoute = route;
		modelCalls.add(() -> gpxModel.addRoute(route));
	}

	@Override
	public void end_rte() {
		inRte = false;
		currentRoute = null;
	}

	@Override
	public void start_rtept(Attributes attrs) {
		currentPoint = createGeoPointer(attrs);
	}

	@Override
	public void end_rtept() {
		if (currentRoute != null) {
			currentRoute.addGeoPointer(currentPoint);
		}
		currentPoint = null;
	}

	@Override
	public void start_speed(Attributes attrs) {
	}

	@Override
	public void end_speed() {
	}

	@Override
	public void start_bearing(Attributes attrs) {
	}

	@Override
	public void end_bearing() {
	}

	@Override
	public void start_accuracy(Attributes attrs) {
	}

	@Override
	public void end_accuracy() {
	}

	@Override
	public void start_trkpt(Attributes attrs) {
		currentPoint = createGeoPointer(attrs);
	}

	@Override
	public void end_trkpt() {
		final GeoPointer point = currentPoint;
		modelCalls.add(() -> gpxModel.addTrackPoint(point));
		trackPointCount++;
		currentPoint = null;
	}

	@Override
	public void start_extensions(Attributes attrs) {
	}

	@Override
	public void end_extensions() {
	}

	@Override
	public void start_trkseg(Attributes attrs) {
		segmentStart = trackPointCount;
	}

	@Override
	public void end_trkseg() {
		// A segment without points is not reported.
		if (trackPointCount > segmentStart) {
			final GPXSegment segment = new GPXSegment(segmentStart, trackPointCount - 1);
			modelCalls.add(() -> gpxModel.addTrackSegment(segment));
		}
	}

	@Override
	public void handle_type(String char_vector, Attributes attrs) {
		// Only the type of the first trk that has one; a link also has a type child.
		if (char_vector != null && inTrk && currentPoint == null && !inLink && gpxObject.getType() == null) {
			gpxObject.setType(char_vector.trim());
		}
	}

	@Override
	public void handle_content(String char_vector, Attributes attrs) {
	}

	@Override
	public void start_content(Attributes attrs) {
	}

	@Override
	public void end_content() {
	}

	@Override
	public void handle_contenttype(String char_vector, Attributes attrs) {
		if (char_vector != null && currentPOI != null) {
			currentPOI.setContentType(char_vector.trim());
		}
	}

	@Override
	public void handle_contentlocation(String char_vector, Attributes attrs) {
		if (char_vector != null && currentPOI != null) {
			currentPOI.setContentLocation(char_vector.trim());
		}
	}

	@Override
	public void handle_thg(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_thl(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_activitytype(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_name(String char_vector, Attributes attrs) {
		// Names of the author, copyright and link, and of track and route points, are not kept.
		if (char_vector == null || inAuthor || inCopyright || inLink) {
			return;
		}
		if (currentPOI != null) {
			currentPOI.getName().put(ALL_LANGUAGES, char_vector.trim());
		} else if (currentPoint == null && !inRte) {
			// The metadata (or gpx root) name wins over a trk name.
			if (!inTrk || gpxObject.getName() == null) {
				gpxObject.setName(char_vector.trim());
			}
		}
	}

	@Override
	public void handle_characteristic(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_sym(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_speed(String char_vector, Attributes attrs) {
		if (char_vector != null && currentPoint != null) {
			currentPoint.setSpeed(Float.parseFloat(char_vector.trim()));
		}
	}

	@Override
	public void handle_bearing(String char_vector, Attributes attrs) {
		if (char_vector != null && currentPoint != null) {
			currentPoint.setBearing(Float.parseFloat(char_vector.trim()));
		}
	}

	@Override
	public void handle_accuracy(String char_vector, Attributes attrs) {
		if (char_vector != null && currentPoint != null) {
			currentPoint.setAccuracy(Float.parseFloat(char_vector.trim()));
		}
	}

	@Override
	public void handle_desc(String char_vector, Attributes attrs) {
		if (char_vector == null || inAuthor || inCopyright || inLink) {
			return;
		}
		if (currentPOI != null) {
			currentPOI.getDesc().put(ALL_LANGUAGES, char_vector);
		} else if (currentPoint == null && !inRte) {
			// The metadata (or gpx root) description wins over a trk description.
			if (!inTrk || gpxObject.getDescr() == null) {
				gpxObject.setDescr(char_vector);
			}
		}
	}

	@Override
	public void handle_bounds(Attributes attrs) {
	}

	@Override
	public void handle_year(String char_vector, Attributes attrs) {
	}

	@Override
	public void start_author(Attributes attrs) {
		inAuthor = true;
	}

	@Override
	public void end_author() {
		inAuthor = false;
	}

	@Override
	public void handle_email(Attributes attrs) {
	}

	@Override
	public void start_copyright(Attributes attrs) {
		inCopyright = true;
	}

	@Override
	public void end_copyright() {
		inCopyright = false;
	}

	@Override
	public void handle_address(String char_vector, Attributes attrs) {
		if (char_vector != null && currentPOI != null) {
			currentPOI.getAddr().put(ALL_LANGUAGES, char_vector.trim());
		}
	}

	@Override
	public void handle_url(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_title(String char_vector, Attributes attrs) {
	}

	@Override
	public void start_address(Attributes attrs) {
	}

	@Override
	public void end_address() {
	}

	@Override
	public void start_publisher(Attributes attrs) {
	}

	@Override
	public void end_publisher() {
	}

	@Override
	public void handle_maxspeed(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_realdistance(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_distance(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_elemin(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_elemax(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_duration(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_ele(String char_vector, Attributes attrs) {
		if (char_vector != null && currentPoint != null) {
			currentPoint.setElevation(Double.parseDouble(char_vector.trim()));
		}
	}

	@Override
	public void handle_radius(String char_vector, Attributes attrs) {
	}

	@Override
	public void handle_time(String char_vector, Attributes attrs) {
		if (char_vector == null) {
			return;
		}
		if (currentPoint != null) {
			currentPoint.setTime(char_vector.trim());
		} else if (!inTrk && !inRte) {
			// The time of the metadata (or of the gpx root in GPX 1.0) is the file's date.
			gpxObject.setDate(char_vector.trim());
		}
	}

	@Override
	public GPXObject getGPXObject() {
		return gpxObject;
	}

}
