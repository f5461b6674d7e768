/*
 * Turns SAX events from a KML file into Placemark objects for an IKMLModel. startElement and
 * endElement keep a stack of open elements with their attributes. Container elements go to
 * start_/end_ methods, which set in-element flags and create or finish the current placemark and
 * track. Leaf elements go through dispatch, which passes their collected text to handle_ methods.
 * Those handlers read the flags to decide whether text fills the placemark, the current track, the
 * folder name or the document name. A placemark reaches the model when its Placemark or
 * PhotoOverlay element closes, and end_Document signals the end of parsing.
 */
package com.garlenix.android.tmt.geotools.sax.parser.kml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KMLHandlerImpl extends DefaultHandler implements IKMLHandler {

	private static final String LOGTAG = KMLHandlerImpl.class.getSimpleName();

	/**
	 * Gets the document name, every placemark as its element closes, and the end-of-parse signal.
	 */
	private IKMLModel kmlModel;

	public KMLHandlerImpl(IKMLModel model){
		super();
		kmlModel = model;
	}

	/**
	 * Each flag is a plain boolean set on open and cleared on close, not a depth count, so nested
	 * elements of the same name clear it at the first close.
	 */
	boolean inDocument = false;
	boolean inFolder = false;
	boolean inPlacemark = false;
	boolean inPhotoOverlay = false;
	boolean inIcon = false;
	boolean inTimeStamp = false;
	boolean inPoint = false;
	boolean inMultiTrack = false;
	boolean inTrack = false;
	boolean inExtendedData = false;
	boolean inData = false;
	boolean inType = false;
	boolean inSimpleArrayData = false;
	boolean inSpeed = false;
	boolean inBearing = false;
	boolean inAccuracy = false;
	boolean inLineString = false;

	/**
	 * Text from characters() since the last dispatch. SAX may split one text run across several
	 * calls, so pieces are joined here.
	 */
	private StringBuffer buffer = new StringBuffer(256);
	/**
	 * Holds an {qName, Attributes} array for each open element, with the innermost on top.
	 * dispatch reads the top to learn which element the buffered text belongs to.
	 */
	private Stack context = new Stack();

	/**
	 * The placemark being built, from start_placemark or start_PhotoOverlay until the matching
	 * end; it is null between them.
	 */
	private Placemark placemark;
	/**
	 * The track being filled, from start_Track or start_LineString until the element closes.
	 */
	private KMLTrack track;

	/**
	 * Set from a name inside a Folder, and appended to the description of each placemark closed
	 * while it is set.
	 */
	private String currentFolderName;

	/**
	 * isCdata is true when called just before a child element opens and false when an element
	 * closes. In both cases, the buffered text is matched against the element on top of the stack.
	 */
	private void dispatch(boolean isCdata) throws SAXException {
		// Skips an empty gap between two opening tags. At the very first startElement the buffer
		// is empty too, so the empty stack is never peeked.
		if (isCdata && buffer.length() == 0) return;

		Object[] rec = (Object[]) context.peek();
		String qName = (String) rec[0];
		Attributes atts = (Attributes) rec[1];

		if ("name".equals(qName)) {
			// Reaching here means a child element opened after non-empty text inside a leaf
			// element, and the parse stops.
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			// An empty leaf element passes null rather than an empty string.
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_name(encoded, atts);

		} else if ("description".equals(qName)) {
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_description(encoded, atts);

		} else if ("value".equals(qName)) {
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_value(encoded, atts);

		} else if ("when".equals(qName)) {
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_when(encoded, atts);

		} else if ("coordinates".equals(qName)) {
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_coordinates(encoded, atts);
		}else if ("gx:coord".equals(qName)) {
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_gx_coord(encoded, atts);
		}else if ("gx:value".equals(qName)) {
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_gx_value(encoded, atts);
		} else if ("href".equals(qName)) {
			if (isCdata) throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
			String encoded = buffer.length() != 0 ? buffer.toString() : null;
			handle_href(encoded, atts);
		}

		// Clearing after every dispatch means each handler sees only the text since the previous
		// tag, so whitespace between container children never reaches a leaf's text.
		buffer.delete(0, buffer.length());
	}

	@Override
	public void end_Data() {
		inType = false;
		inData = false;
	}

	@Override
	public void end_Document() {
		inDocument = false;
		this.kmlModel.finishedParsing();
	}

	@Override
	public void end_ExtendedData() {
		inExtendedData = false;
	}

	@Override
	public void end_Folder() {
		inFolder = false;
		currentFolderName = null;
	}

	@Override
	public void end_Icon() {
		inIcon = false;
	}

	@Override
	public void end_LineString() {
		// The track becomes part of the placemark only when the LineString sits inside a
		// Placemark.
		if (inPlacemark && inLineString){
			this.placemark.setPlacemarkType(Placemark.PlacemarkType.TRACKS);
			this.placemark.addTrack(this.track);
		}
		inLineString = false;
	}

	@Override
	public void end_MultiTrack() {
		inMultiTrack = false;
	}

	@Override
	public void end_PhotoOverlay() {
		// A photo overlay goes to the model directly, without the folder-name suffix applied to
		// placemarks.
		this.kmlModel.addPlacemark(this.placemark);
		inPhotoOverlay = false;
		this.placemark = null;
	}

	@Override
	public void end_Point() {
		inPoint = false;
	}

	@Override
	public void end_SimpleArrayData() {
		inSimpleArrayData = false;
		inSpeed = false;
		inBearing = false;
		inAccuracy = false;
	}

	@Override
	public void end_TimeStamp() {
		inTimeStamp = false;
	}

	@Override
	public void end_Track() {
		if (inPlacemark && inTrack) {
			this.placemark.addTrack(this.track);
		}
		this.inTrack = false;
		this.track = null;
	}

	@Override
	public void end_placemark() {
		// For example, description "Nice view" inside folder "Hikes" becomes "Nice view\nHikes",
		// and an empty description becomes just "Hikes".
		if (currentFolderName != null) {
			String description = this.placemark.getDescription();
			if (description != null && !description.equals("")) {
				this.placemark.setDescription(description + "\n" + currentFolderName);
			} else {
				this.placemark.setDescription(currentFolderName);
			}
		}

		this.kmlModel.addPlacemark(this.placemark);
		this.inPlacemark = false;
		this.placemark = null;
	}

	@Override
	public void handle_coordinates(String content, Attributes atts) {
		if (null != content) {
			// && binds tighter than ||, so coordinates inside a PhotoOverlay always take this
			// single-location branch.
			if (inPlacemark && !inTrack && !inLineString || inPhotoOverlay) {
				// For example, "8.5,47.3,420" gives three parts with altitude 420, and "8.5,47.3"
				// gives two parts with altitude 0. With more than three parts, only the first two
				// values are used and the altitude stays 0.
				String[] splits = content.trim().split("[,\\s]+");
				float altitude = 0;
				if(splits.length == 3){
					altitude = Float.parseFloat(splits[2]);
				}
				KMLLocation location = new KMLLocation(Double.parseDouble(splits[0]), Double.parseDouble(splits[1]), altitude);
				this.placemark.setLocation(location);
			} else if (inPlacemark && inLineString) {
				// Tuples are separated by whitespace and their values by commas; the altitude is
				// optional. E.g. "8.5,47.3,420 8.6,47.4,430" or "8.5,47.3 8.6,47.4" give two
				// locations.
				ArrayList<String> splits = new ArrayList<String>();

				for (String tuple : content.trim().split("\\s+")) {
					// copyOf pads with nulls to length 3, so a missing altitude shows up as null.
					// A fourth value is cut off, and a tuple with one value matches neither branch
					// and is skipped.
					String[] subAr = Arrays.copyOf(tuple.split(","), 3);

					if(subAr[0] != null && subAr[1] != null && subAr[2]!= null){
						double latitude = Double.parseDouble(subAr[0]);
						double longitude = Double.parseDouble(subAr[1]);
						double altitude = Double.parseDouble(subAr[2]);
						// Negative altitudes are stored as 0.
						if (altitude < 0) altitude = 0;
						KMLLocation location = new KMLLocation(latitude, longitude, (float) altitude);
						this.track.addLoaction(location);
					} else if(subAr[0] != null && subAr[1] != null && subAr[2]== null){
						double latitude = Double.parseDouble(subAr[0]);
						double longitude = Double.parseDouble(subAr[1]);
						KMLLocation location = new KMLLocation(latitude, longitude, 0f);
						this.track.addLoaction(location);
					}
				}
			}
		}
	}

	@Override
	public void handle_description(String content, Attributes atts) {
		if (null != content && (inPlacemark || inPhotoOverlay)) {
			String description = this.placemark.getDescription();
			// Only the first description is checked for an image. Later ones are appended on a new
			// line.
			if (description != null && !description.equals("")) {
				this.placemark.setDescription(description + "\n" + content);
			} else {
				// If the first description holds an image tag, the image path becomes the photo
				// content and the description itself stays unset.
				String path = getImagePathFromDescription(content);
				if(path != null){
					this.placemark.setContentType(Placemark.ContentType.PHOTO);
					this.placemark.setContentLocation(path);
				} else {
					this.placemark.setDescription(content);
				}
			}
		}
	}

	@Override
	public void handle_gx_coord(String content, Attributes atts) throws SAXException {
		if (inTrack){
			KMLLocation location = null;
			// Values are split on single spaces. For example, "8.5 47.3 420" gives three parts;
			// any other count ends the parse with SAXException.
			String[] coords = content.split(" ");
			if(coords.length == 2){
				location = new KMLLocation(Double.valueOf(coords[0]), Double.valueOf(coords[1]));
			} else if(coords.length == 3){
				location = new KMLLocation(Double.valueOf(coords[0]), Double.valueOf(coords[1]), Float.valueOf(coords[2]));
			} else {
				throw new SAXException();
			}
			this.track.addLoaction(location);
		}
	}

	@Override
	public void handle_gx_value(String content, Attributes atts) {
		// An empty value is stored as 0, so every gx:value still takes one slot and the nth value
		// stays paired with the nth location.
		if(content == null || content.equals("")){
			content = "0";
		}
		// Values from a SimpleArrayData whose name is not speed, bearing or accuracy set no flag
		// and are dropped.
		if (this.inTrack && this.inExtendedData && this.inSimpleArrayData){
			if(inSpeed){
				this.track.addSpeed(Float.valueOf(content));
			} else if(inBearing){
				this.track.addBearing(Float.valueOf(content));
			} else if(inAccuracy){
				this.track.addAccuracy(Float.valueOf(content));
			}
		}
	}

	@Override
	public void handle_href(String content, Attributes atts) {
		if (this.inPhotoOverlay && this.inIcon){
			// The href is used only for a photo overlay's placemark, which start_PhotoOverlay
			// marks as POI.
			if(placemark != null && placemark.getPlacemarkType() == Placemark.PlacemarkType.POI){
				if(content == null || content.equals("")){
					content = null;
				}
				this.placemark.setContentLocation(content);
			}
		}
	}

	private String getImagePathFromDescription(String description){
		String path = null;
		// Returns the text after the first <img src=" up to the next double quote. For example,
		// <img src="a/b.jpg"> gives a/b.jpg. A single-quoted src gives null.
		String regex = "(?<=<img src=\")[^\"]*";
		Matcher m = Pattern.compile(regex).matcher(description);
		if(m.find()){
			path = m.group();
		}
		return path;
	}

	@Override
	public void handle_name(String content, Attributes atts) {
		if (null != content) {
			// Names are checked in order: the current placemark first, then the document name
			// outside folders, then the folder name.
			if (inPlacemark || inPhotoOverlay) {
				this.placemark.setName(content.trim());
			} else if (inDocument && !inFolder) {
				this.kmlModel.setDocumentName(content.trim());
			} else if (inDocument && inFolder ) {
				currentFolderName = content.trim();
			}
		}
	}

	@Override
	public void handle_value(String content, Attributes atts) {
		// Only the value of a Data element named "type" inside ExtendedData sets the placemark's
		// type. An empty value sets null.
		if (inExtendedData && inData && inType && this.placemark != null){
			this.placemark.setType(content);
		}
	}

	@Override
	public void handle_when(String content, Attributes atts) {
		// Outside a track, the time is the placemark's own. Inside a gx:Track, each when goes to
		// the track and pairs with a location by position.
		if (inPlacemark && !inTrack || inPhotoOverlay) {
			this.placemark.setCreatedAt(content);
		} else if (inPlacemark && inTrack) {
			this.track.addCreationDate(content);
		}
	}

	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	/**
	 * Dispatch the end-of-element event and clean up.
	 */
	public void endElement(String dummy, String localName, String qName) throws SAXException {
		// Must run before pop, because dispatch reads the closing element's record from the top of
		// the stack.
		dispatch(false);
		context.pop();

		// Elements are matched by qualified name, so track elements are recognised only with the
		// literal "gx:" prefix.
		if ("Document".equals(qName)) {
			end_Document();
		} else if ("Folder".equals(qName)) {
			end_Folder();
		} else if ("Placemark".equals(qName)) {
			end_placemark();
		} else if ("PhotoOverlay".equals(qName)) {
			end_PhotoOverlay();
		} else if ("Icon".equals(qName)) {
			end_Icon();
		} else if ("TimeStamp".equals(qName)) {
			end_TimeStamp();
		} else if ("Point".equals(qName)) {
			end_Point();
		} else if ("gx:MultiTrack".equals(qName)) {
			end_MultiTrack();
		} else if ("gx:Track".equals(qName)) {
			end_Track();
		} else if ("ExtendedData".equals(qName)) {
			end_ExtendedData();
		} else if ("Data".equals(qName)) {
			end_Data();
		} else if ("gx:SimpleArrayData".equals(qName)) {
			end_SimpleArrayData();
		} else if ("LineString".equals(qName)) {
			end_LineString();
		}
	}

	/**
	 * Dispatch the start-of-element event and clean up.
	 */
	public void startElement(String dummy, String localName, String qName, Attributes atts) throws SAXException {
		// Flushes any text gathered before this child against the parent still on top, before the
		// child is pushed.
		dispatch(true);
		context.push(new Object[] { qName, atts });

		if ("Document".equals(qName)) {
			start_Document(atts);
		} else if ("Folder".equals(qName)) {
			start_Folder(atts);
		} else if ("Placemark".equals(qName)) {
			start_placemark(atts);
		} else if ("PhotoOverlay".equals(qName)) {
			start_PhotoOverlay(atts);
		} else if ("Icon".equals(qName)) {
			start_Icon(atts);
		} else if ("TimeStamp".equals(qName)) {
			start_TimeStamp(atts);
		} else if ("Point".equals(qName)) {
			start_Point(atts);
		} else if ("gx:MultiTrack".equals(qName)) {
			start_MultiTrack(atts);
		} else if ("gx:Track".equals(qName)) {
			start_Track(atts);
		} else if ("ExtendedData".equals(qName)) {
			start_ExtendedData(atts);
		} else if ("Data".equals(qName)) {
			start_Data(atts);
		} else if ("gx:SimpleArrayData".equals(qName)) {
			start_SimpleArrayData(atts);
		} else if ("LineString".equals(qName)) {
			start_LineString(atts);
		}

	}

	@Override
	public void start_Data(Attributes atts) {
		if (inExtendedData){
			inData = true;
			String name = atts.getValue("name");
			// inType is set only when the Data name is "type", and end_Data clears both flags.
			if(name != null && name.equals("type")){
				inType = true;
			}
		}
	}

	@Override
	public void start_Document(Attributes atts) {
		inDocument = true;
	}

	@Override
	public void start_ExtendedData(Attributes atts) {
		inExtendedData = true;
	}

	@Override
	public void start_Folder(Attributes attr) {
		inFolder = true;

	}

	@Override
	public void start_Icon(Attributes atts) {
		inIcon = true;
	}

	@Override
	public void start_LineString(Attributes atts) {
		inLineString = true;
		this.track = new KMLTrack();
	}

	@Override
	public void start_MultiTrack(Attributes atts) {
		inMultiTrack = true;
		// A MultiTrack's placemark gets one KMLTrack for each gx:Track inside it.
		if (inPlacemark){
			this.placemark.setPlacemarkType(Placemark.PlacemarkType.TRACKS);
		}
	}

	@Override
	public void start_PhotoOverlay(Attributes atts) {
		inPhotoOverlay = true;
		// Unlike a Placemark, a PhotoOverlay starts as a POI with photo content before any
		// geometry is read.
		this.placemark = new Placemark();
		this.placemark.setPlacemarkType(Placemark.PlacemarkType.POI);
		this.placemark.setContentType(Placemark.ContentType.PHOTO);
	}

	@Override
	public void start_Point(Attributes atts) {
		inPoint = true;
		if (inPlacemark){
			// The placemark type follows the last Point, Track, MultiTrack or LineString opened
			// inside it.
			this.placemark.setPlacemarkType(Placemark.PlacemarkType.POI);
		}
	}

	@Override
	public void start_SimpleArrayData(Attributes atts) {
		inSimpleArrayData = true;
		String name = atts.getValue("name");
		if(name != null){
			// At most one of the three flags is set, and end_SimpleArrayData clears all three.
			switch (name) {
				case "speed":
					inSpeed = true;
					break;
				case "bearing":
					inBearing = true;
					break;
				case "accuracy":
					inAccuracy = true;
					break;
			}
		}
	}

	@Override
	public void start_TimeStamp(Attributes atts){
		inTimeStamp = true;
	}

	@Override
	public void start_Track(Attributes atts){
		inTrack = true;
		// A new track is created for every gx:Track, so locations from different tracks never mix.
		this.track = new KMLTrack();
		if (inPlacemark){
			this.placemark.setPlacemarkType(Placemark.PlacemarkType.TRACKS);
		}
	}

	@Override
	public void start_placemark(Attributes atts) {
		// The type stays null until a Point, MultiTrack, Track or LineString sets it.
		inPlacemark = true;
		this.placemark = new Placemark();
		this.placemark.setContentType(Placemark.ContentType.NOCONTENT);
		String id = atts.getValue("id");
		if(null != id){
			this.placemark.setId(id);
		}
	}

}
