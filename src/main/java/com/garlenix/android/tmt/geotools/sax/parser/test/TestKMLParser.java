/*
 * Parses a fixed KML file through ParsedFileFactory into a KMLModelImpl and prints its contents:
 * each point-of-interest placemark with its location fields, then each multitrack placemark with
 * the number of tracks it holds and every location of every track. Any exception is printed and
 * the program still exits with status 0.
 */
package com.garlenix.android.tmt.geotools.sax.parser.test;

import com.garlenix.android.tmt.geotools.sax.parser.ParsedFileFactory;
import com.garlenix.android.tmt.geotools.sax.parser.kml.KMLLocation;
import com.garlenix.android.tmt.geotools.sax.parser.kml.KMLModelImpl;
import com.garlenix.android.tmt.geotools.sax.parser.kml.KMLTrack;
import com.garlenix.android.tmt.geotools.sax.parser.kml.Placemark;

import java.io.File;
import java.util.List;

/**
 * Proof of concept test for the KML parser.
 */
public class TestKMLParser {

   /**
    * Test method for the KML parser
    * @param args command line args
    */
	public static void main(String[] args) {
	   
		final File f = new File("data/fl_171102_Rivers_Blue_multitrack.kml");
      
      try {
         KMLModelImpl model = new KMLModelImpl();
         // Unlike the GPX test, this call is given the File itself rather than an open stream,
         // with the format tag second.
         ParsedFileFactory.getParsedFile(f, "KML", model);

         List<Placemark> pois = model.getPois();
         List<Placemark> tracks = model.getTracks();
         System.out.println("Number of POIs: " + pois.size());         
         
         for (Placemark p : pois) {
         	KMLLocation loc = p.getLocation();
            // Both branches print the same location fields, and only the trailing text differs for
            // photo placemarks.
            if (p.getContentType() == Placemark.ContentType.PHOTO) {
            	System.out.println("---> SharePOI: " + p.getName() + "  " +
            			"lat=" + loc.getLatitude() + " lng=" + loc.getLongitude() +
            			" alt=" + loc.getAltitude() + " speed=" + loc.getSpeed() +
            			" has content from location: " + p.getContentLocation());
            } else {
            	System.out.println("---> SharePOI: " + p.getName() + "  " +
            			"lat=" + loc.getLatitude() + " lng=" + loc.getLongitude() +
            			" alt=" + loc.getAltitude() + " speed=" + loc.getSpeed() +
            			" no content " + p.getContentLocation());
            }
         }
         
         System.out.println("Number of MultiTracks: " + tracks.size());         
         for (Placemark t : tracks) {
            List<KMLTrack> kt = t.getTracks();
            System.out.println("Number of Tracks in Multitrack (e.g. Segments)): " + kt.size());         
            for (KMLTrack k : kt) {
            	List<KMLLocation> locs = k.getLocations();
            	// A track whose location list is null is skipped without output.
            	if (locs != null) {
            		System.out.println("---> Track \"" + t.getName() + "\" has " + locs.size() + " locations");
                  // Location numbering restarts at 0 for each track, so the first point of every
                  // track prints as Location 0.
                  int i = 0;
            		for (KMLLocation loc : locs) {
            		System.out.println("------> Location " + i + ":   created: " + loc.getCreatedAt() + " Lat: " + loc.getLatitude() + " Lng: " + 
            		loc.getLongitude() + " Alt: " + loc.getAltitude() + " Sp: " + loc.getSpeed() + " Be: " + loc.getBearing() +
            		" Acc: " + loc.getAccuracy());
            	   ++i;
            		}    
            	}
            }  
         }
         System.out.println("Done");
      } catch (Exception e) {
         e.printStackTrace();
      }
      
      // Reached after success or after a caught exception, so the exit status is 0 in both cases.
      System.exit(0);
   }

}
