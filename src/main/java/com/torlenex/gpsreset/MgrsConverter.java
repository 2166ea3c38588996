/*
 * Turns a latitude and longitude into UTM or MGRS text by building a library Point and formatting
 * the library's result. It keeps no state.
 */
package com.torlenex.gpsreset;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

/**
 * UTM and MGRS text for a position. The arithmetic is the mil.nga mgrs library's.
 */
public class MgrsConverter {

	/**
	 * Zone with hemisphere, easting and northing in whole metres; "vertical" puts each on its own
	 * line, any other layout separates them with spaces.
	 */
	public String toUtm(double latitude, double longitude, String layout) {
		// Point.point takes longitude first.
		UTM utm = UTM.from(Point.point(longitude, latitude));
		String separator = "vertical".equals(layout) ? "\n" : " ";
		// Example: 0, 0 gives zone 31, hemisphere N, easting 166021 and northing 0, so with any
		// layout other than "vertical" the result is "31N 166021E 0N".
		return utm.getZone() + (utm.getHemisphere() == mil.nga.grid.Hemisphere.NORTH ? "N" : "S") + separator
				+ Math.round(utm.getEasting()) + "E" + separator
				+ Math.round(utm.getNorthing()) + "N";
	}

	public String toMgrs(double latitude, double longitude) {
		return MGRS.from(Point.point(longitude, latitude)).toString();
	}
}
