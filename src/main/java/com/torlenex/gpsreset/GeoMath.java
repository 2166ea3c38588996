/*
 * Static helpers for the distance and initial bearing between two latitude/longitude points given
 * in degrees.
 */
package com.torlenex.gpsreset;

import android.location.Location;

public class GeoMath {

    /**
     * Yields 0 when either point is exactly (0, 0) or any coordinate equals 999; otherwise
     * Location.distanceBetween writes meters into results[0], widened from float.
     */
    public static double distanceMeters(double latA, double lonA, double latB, double lonB) {
        if ((latA == 0d && lonA == 0d) || (latB == 0d && lonB == 0d)) {
            return 0.0;
        }

        if (latA == 999d || lonA == 999d || latB == 999d || lonB == 999d) {
            return 0.0;
        }

        float[] results = new float[1];
        Location.distanceBetween(latA, lonA, latB, lonB, results);
        return results[0];
    }

    public static double bearingDegrees(double latA, double lonA, double latB, double lonB) {
        double latARad = latA * Math.PI / 180d;
        double latBRad = latB * Math.PI / 180d;
        double deltaLonRad = (lonB - lonA) * Math.PI / 180d;

        double y = Math.sin(deltaLonRad) * Math.cos(latBRad);
        double x = Math.cos(latARad) * Math.sin(latBRad) - Math.sin(latARad) * Math.cos(latBRad) * Math.cos(deltaLonRad);
        double theta = Math.atan2(y, x);
        // atan2 gives −180..180; adding 360 and taking the remainder maps it to [0, 360). From (0,
        // 0) to (0, 1): y = sin 1°, x = 0, so the bearing is 90, due east.
        return (theta * 180d / Math.PI + 360d) % 360d;
    }
}
