/*
 * Receives parseTrack's results: startParsing first, then items in file order, then
 * finishedParsing on success.
 */
package com.garlenix.android.tmt.geotools.csv.parser;

public interface ICSVModel {
   void addWayPoint(CSVParser.POI wptPlacemark);

  void addTrack(CSVParser.Track track);

  void addTrackPoint(CSVParser.TrackLocation location);

  void addTrackSegment(CSVParser.Segment segment);

  void finishedParsing();

  void startParsing();
}
