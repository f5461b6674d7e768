/*
 * Echoes a fixed GPX file to the console as UTF-8 text, then opens a second stream on it, parses
 * it through ParsedFileFactory into a GPXModelImpl and prints the track name, date, description,
 * each segment's start and stop indices, and the counts of track points and POIs. A failure to
 * open or read the file exits with status 1 before parsing, while a failure during parsing or
 * reporting only prints its stack trace.
 */
package com.garlenix.android.tmt.geotools.sax.parser.test;

import com.garlenix.android.tmt.geotools.sax.parser.ParsedFileFactory;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXModelImpl;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXObject;
import com.garlenix.android.tmt.geotools.sax.parser.gpx.GPXSegment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Vector;

public class TestGPXParser {

	public static void main(String[] args) {
		final File f = new File("./data/Goodspring 26Mar2016.gpx");
      
      printFile(f);
      
      FileInputStream fis;
      try {
         fis = new FileInputStream(f);
         BufferedReader fr = new BufferedReader(new InputStreamReader(fis));
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         System.exit(1);
         // Unreachable after exit, but it lets the compiler treat fis as definitely assigned
         // below.
         return;
      }
      
      try {
         GPXModelImpl model = new GPXModelImpl();
         // Reads the whole stream and fills the model, so the getters below are only called after
         // this returns.
         ParsedFileFactory.getParsedFile("GPX", fis, model);

         GPXObject gpx = model.getGPXObject();
         String date = gpx.getDate();
         String name = gpx.getName();
         String descr = gpx.getDescr();
         Vector gpoints = gpx.getTrack().getGeoPoints();
         Vector pois = gpx.getPoints();
         Vector<GPXSegment> segs = gpx.getTrackSegments();

         System.out.println("Parsed track: " + name + " created at " + date);
         // The description is optional, so a null value skips this line.
         if (descr != null) {
            System.out.println("Track decsription: " + descr.trim());
         }  
         System.out.println("Number of track segments: " + segs.size());
         // Segment labels count from 1.
         int i = 1;
         for (GPXSegment seg : segs) {
            System.out.println("---> Segment " + i + ":  start=" + 
                               seg.getStartIndex() + "  stop=" + seg.getStopIndex());
            ++i;
         }
         System.out.println("Number of track points: " + gpoints.size());
         System.out.println("Number of POIs: " + pois.size());
         
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /*
    * test routine to print the file contents
	 */
	private static  void printFile(File f) {
		try {
			FileInputStream fstream = new FileInputStream(f);
			BufferedReader br = new BufferedReader(
	            new InputStreamReader(fstream, "UTF8"));
			
			String strLine;
			while ((strLine = br.readLine()) != null)  {
		      // Print the content on the console
		      System.out.println (strLine);
		    }
		    br.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Exits so that main never goes on to parse a file that could not be echoed.
			System.exit(1);
		}
	}

}
