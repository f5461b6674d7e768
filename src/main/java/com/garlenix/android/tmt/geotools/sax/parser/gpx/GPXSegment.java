package com.garlenix.android.tmt.geotools.sax.parser.gpx;

/**
 * One trkseg as inclusive start and stop indices into the file's single flat list of track
 * points, counted across all trk elements.
 */
public class GPXSegment {

	private int startIndex;
	private int stopIndex;

	public GPXSegment(int startIndex, int stopIndex) {
		this.startIndex = startIndex;
		this.stopIndex = stopIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getStopIndex() {
		return stopIndex;
	}

}
