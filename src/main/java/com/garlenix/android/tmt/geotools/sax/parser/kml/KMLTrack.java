/*
 * Holds one track's locations in arrival order and attaches times, speeds, bearings and accuracies
 * to them by position: the nth value of each kind goes to the nth location.
 */
package com.garlenix.android.tmt.geotools.sax.parser.kml;

import java.util.ArrayList;
import java.util.List;

public class KMLTrack {
	
	private List<KMLLocation> locationList = new ArrayList<KMLLocation>();
	private List<String> creationDateList = new ArrayList<String>();
	private List<Float> speedList = new ArrayList<Float>();
	private List<Float> bearingList = new ArrayList<Float>();
	private List<Float> accuracyList = new ArrayList<Float>();
	
	
	public KMLTrack() {
		
	}
	
	/**
	 * Whichever of time and location arrives second completes the pair: the nth time goes to the
	 * nth location, whether they come interleaved or all times first.
	 */
	public void addCreationDate(String createdAt){
		this.creationDateList.add(createdAt);
		if(locationList.size() >= creationDateList.size()){
			locationList.get(creationDateList.size()-1).setCreatedAt(createdAt);
		}
	}
	
	public void addLoaction(KMLLocation loc){
		this.locationList.add(loc);
		if(creationDateList.size() >= locationList.size()){
			// For example, if two times came first, adding the first location gives one location
			// and two times, so it takes the time at index 0.
			loc.setCreatedAt(creationDateList.get(locationList.size()-1));
		}
	}
	
	/**
	 * Unlike times, speeds are not held back for later locations. The nth speed requires the nth
	 * location to exist already, or get throws IndexOutOfBoundsException. Bearings and accuracies
	 * work the same way.
	 */
	public void addSpeed(Float speed){
		this.speedList.add(speed);
		locationList.get(speedList.size()-1).setSpeed(speed);
	}

	public void addBearing(Float bearing){
		this.bearingList.add(bearing);
		locationList.get(bearingList.size()-1).setBearing(bearing);
	}

	public void addAccuracy(Float accuracy){
		this.accuracyList.add(accuracy);
		locationList.get(accuracyList.size()-1).setAccuracy(accuracy);
	}

	public List<KMLLocation> getLocations(){
		return locationList;
	}
}
