/*
 * Mutable record for one parsed KML placemark or photo overlay. It holds the name, location,
 * description, id, time, a free-form type, zero or more tracks, and optional photo content located
 * by a path or href.
 */
package com.garlenix.android.tmt.geotools.sax.parser.kml;

import java.util.ArrayList;
import java.util.List;

public class Placemark {

	private String name;
	private KMLLocation location;
	private String description;
	private String id;
	private String createdAt;
	/**
	 * Free text from an ExtendedData entry named "type"; it is separate from placemarkType.
	 */
	private String type;
	/**
	 * Holds one entry for each gx:Track or LineString read inside the placemark.
	 */
	private List<KMLTrack> tracks = new ArrayList<KMLTrack>();

	/**
	 * PHOTO means contentLocation holds an image path, taken from a description image tag or an
	 * Icon href.
	 */
	public static enum ContentType {NOCONTENT, PHOTO}
	/**
	 * This value decides which list KMLModelImpl files the placemark under.
	 */
	public static enum PlacemarkType {POI, TRACKS}

	private ContentType contentType = ContentType.NOCONTENT;
	private String contentLocation = null;
	
	
	/**
	 * Stays null until a geometry element sets it, and KMLModelImpl drops placemarks whose type is
	 * still null.
	 */
	private PlacemarkType placemarkType;
	
	public Placemark() {
		
	}
	
	public void addTrack(KMLTrack track){
		this.tracks.add(track);
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public KMLLocation getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public PlacemarkType getPlacemarkType() {
		return placemarkType;
	}

	public List<KMLTrack> getTracks(){
		return tracks;
	}

	public String getType() {
		return type;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocation(KMLLocation location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlacemarkType(PlacemarkType placemarkType) {
		this.placemarkType = placemarkType;
	}

	public void setType (String type) {
		this.type = type;
	}

}
