/*
 * Sorts parsed placemarks into two lists, points of interest and tracks, by their placemark type,
 * and keeps the document name. A placemark whose type was never set goes into neither list.
 */
package com.garlenix.android.tmt.geotools.sax.parser.kml;

import java.util.ArrayList;
import java.util.List;

public class KMLModelImpl implements IKMLModel {

	private String mDocumentName;
	private List<Placemark> pois = new ArrayList<Placemark>();
	private List<Placemark> tracks = new ArrayList<Placemark>();

	public KMLModelImpl() {

	}

	public String getDocumentName() {
		return mDocumentName;
	}

	public void setDocumentName(String mDocumentName) {
		this.mDocumentName = mDocumentName;
	}

	/**
	 * Returns the list held by the model itself, so changes by callers affect the stored
	 * placemarks.
	 */
	public List<Placemark> getPois() {
		return pois;
	}

	public List<Placemark> getTracks() {
		return tracks;
	}

	@Override
	public void addPlacemark(Placemark pm) {
		if (pm.getPlacemarkType() == Placemark.PlacemarkType.POI) {
			pois.add(pm);
		} else if(pm.getPlacemarkType() == Placemark.PlacemarkType.TRACKS){
			tracks.add(pm);
		}
	}

	@Override
	public void finishedParsing() {

	}
}
