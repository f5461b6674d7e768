/*
 * Describes a parsed source by its extension, file name and path.
 */
package com.garlenix.android.tmt.geotools.sax.parser;

public interface IParsedFile {
	
	public String getExtention();
	
	public String getFileName();

	public String getPath();
	
}
