/*
 * Declares one callback per GPX element. Elements that enclose others get start_ and end_ pairs,
 * and elements whose text matters get handle_ methods that receive that text as a string with the
 * element's attributes. getGPXObject gives access to the object the callbacks build.
 */
package com.garlenix.android.tmt.geotools.sax.parser.gpx;

import org.xml.sax.Attributes;

public interface IGPXHandler {
	
	/**
	 * Root element pair; every start_ call takes the opening tag's attributes.
	 */
	public void start_gpx		( Attributes attrs );		public void end_gpx();

	public void start_source	( Attributes attrs );		public void end_source();
	public void start_link		( Attributes attrs );		public void end_link		();
	/**
	 * Text handlers take the collected character data first, then the attributes of the same
	 * element.
	 */
	public void handle_text		( String char_vector, Attributes attrs );
	/**
	 * Media blocks and their items, each with a start and end pair.
	 */
	public void start_medias	( Attributes attrs );		public void end_medias();
	public void start_metadata	( Attributes attrs );		public void end_metadata	();
	public void start_gpxmedia	( Attributes attrs );		public void end_gpxmedia();
	public void start_media		( Attributes attrs );		public void end_media();
	/**
	 * Blocks named wptinfos, trkinfos, rteinfos and gpxinfos, each with a start and end pair.
	 */
	public void start_wptinfos	( Attributes attrs );		public void end_wptinfos	();
	public void start_trkinfos	( Attributes attrs );		public void end_trkinfos();
	public void start_rteinfos	( Attributes attrs );		public void end_rteinfos	();
	public void start_gpxinfos	( Attributes attrs );		public void end_gpxinfos	();
	/**
	 * Waypoint, track, route and route point elements enclose child elements, hence the paired
	 * callbacks.
	 */
	public void start_wpt		( Attributes attrs );		public void end_wpt		();
	public void start_trk		( Attributes attrs );		public void end_trk		();
	public void start_rte		( Attributes attrs );		public void end_rte		();
	public void start_rtept		( Attributes attrs );		public void end_rtept		();
	/**
	 * Speed, bearing and accuracy have both a start and end pair and a handle_ method for their
	 * text, declared further down.
	 */
	public void start_speed		( Attributes attrs );		public void end_speed		();
	public void start_bearing	( Attributes attrs );		public void end_bearing	();
	public void start_accuracy	( Attributes attrs );		public void end_accuracy	();
	/**
	 * Track points, extension blocks and track segments, all paired.
	 */
	public void start_trkpt		( Attributes attrs );		public void end_trkpt		();
	public void start_extensions( Attributes attrs );		public void end_extensions();
	public void start_trkseg	( Attributes attrs );		public void end_trkseg	();
	/**
	 * Text handlers for type and content and for the content's type and location; content also has
	 * its own start and end pair.
	 */
	public void handle_type		( String char_vector, Attributes attrs );
	public void handle_content	( String char_vector, Attributes attrs );
	public void start_content	( Attributes attrs );		public void end_content();
	public void handle_contenttype( String char_vector, Attributes attrs );
	public void handle_contentlocation( String char_vector, Attributes attrs );
	/**
	 * Text handlers for thg, thl and activitytype.
	 */
	public void handle_thg		( String char_vector, Attributes attrs );
	public void handle_thl		( String char_vector, Attributes attrs );
	public void handle_activitytype( String char_vector, Attributes attrs );
	public void handle_name		( String char_vector, Attributes attrs );
	public void handle_characteristic( String char_vector, Attributes attrs );
	public void handle_sym		( String char_vector, Attributes attrs );
	public void handle_speed	( String char_vector, Attributes attrs );
	public void handle_bearing	( String char_vector, Attributes attrs );
	public void handle_accuracy( String char_vector, Attributes attrs );
	public void handle_desc		( String char_vector, Attributes attrs );
	/**
	 * Bounds and email take only attributes and no text, unlike the other handle_ methods.
	 */
	public void handle_bounds	( Attributes attrs );
	public void handle_year		( String char_vector, Attributes attrs );
	public void start_author	( Attributes attrs );		public void end_author		();
	public void handle_email	( Attributes attrs );
	public void start_copyright( Attributes attrs );		public void end_copyright	();
	public void handle_address	( String char_vector, Attributes attrs );
	public void handle_url		( String char_vector, Attributes attrs );
	public void handle_title	( String char_vector, Attributes attrs );
	public void start_address	( Attributes attrs );		public void end_address	();
	public void start_publisher( Attributes attrs );	public void end_publisher();
	/**
	 * Single text handlers for maxspeed, realdistance, distance, elemin, elemax and duration.
	 */
	public void handle_maxspeed	( String char_vector, Attributes attrs );
	public void handle_realdistance( String char_vector, Attributes attrs );
	public void handle_distance	( String char_vector, Attributes attrs );
	public void handle_elemin	( String char_vector, Attributes attrs );
	public void handle_elemax	( String char_vector, Attributes attrs );
	public void handle_duration	( String char_vector, Attributes attrs );
	/**
	 * Text handlers for ele, radius and time.
	 */
	public void handle_ele		( String char_vector, Attributes attrs );
	public void handle_radius	( String char_vector, Attributes attrs );
	public void handle_time		( String char_vector, Attributes attrs );
	
	/**
	 * Returns the object the callbacks have filled.
	 */
	public GPXObject getGPXObject();
	
	
}
