/*
 * Holds the map-receive permission name as a string constant.
 */
package com.torlenex.gpsreset;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.torlenex.gpsreset.permission.MAPS_RECEIVE";
  }
}
