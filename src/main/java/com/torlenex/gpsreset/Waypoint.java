/*
 * Holds one WAYPOINTS row in memory, with public fields and no checks.
 */
package com.torlenex.gpsreset;

/**
 * One saved location, a row of the WAYPOINTS table. The name identifies the row.
 */
public class Waypoint {
	public String name;
	public double latitude;
	public double longitude;
	public double altitude;
	/**
	 * Milliseconds since the epoch, as written by CreateLocationActivity.
	 */
	public long timestamp;
	public String address;

	public Waypoint(String name, double latitude, double longitude, double altitude, long timestamp, String address) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.timestamp = timestamp;
		this.address = address;
	}
}
