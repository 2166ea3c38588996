/*
 * Static conversions between density-independent and physical pixels, between metric and imperial
 * units, from tile indices to coordinates, and from degrees-minutes-seconds to decimal degrees.
 * The density scale is densityDpi / 160, so 320 dpi gives a scale of 2.
 */
package com.torlenex.gpsreset;

import android.content.Context;

public abstract class UnitUtils {

    public static int dpToPx(float dp, Context context) {
        float res = context.getResources().getDisplayMetrics().densityDpi / 160f;
        // Rounds to the nearest pixel: 10 dp at scale 2 gives 20.
        return Math.round(dp * res);
    }



    public static float dpToPxFloat(float dp, Context context) {
        float res = context.getResources().getDisplayMetrics().densityDpi / 160f;
        // Same scale as dpToPx but unrounded, so 10.3 dp at scale 2 gives 20.6.
        return (dp * res);
    }



    public static float pxToDp(float px, Context context) {
        float res = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (px / res);
    }



    public static double metersToKilometers(double meters) {
        // Rounds to two decimals, so 1234 m gives 1.23 km.
        return Math.round((meters / 1000d) * 100) / 100d;
    }



    public static double metersToMiles(double meters) {
        return Math.round((meters * 0.000621371d) * 100) / 100d;
    }



    public static double metersPerSecondToMph(double mps) {
        // Rounds to one decimal, so 10 m/s gives 224 / 10 = 22.4 mph.
        return Math.round(mps * 10 * 2.23694) / 10d;
    }



    public static int metersToFeet(double m) {
        return (int) Math.round(m * 3.28084);
    }



    public static double metersPerSecondToKmh(double mps) {
        return Math.round(mps * 10 * 3.6) / 10d;
    }



    public static double tileToLongitude(int x, int z) {

        // Longitude of the western edge of tile x at zoom z: x 0 gives −180 and x 2^z gives 180.
        return (x / Math.pow(2, z)) * 360d - 180.0;
    }



    public static double tileToLatitude(int y, int z) {

        // Inverse Web Mercator for the northern edge of tile row y: y 0 gives about 85.05° and y
        // 2^(z−1) gives 0.
        double n = Math.PI - (2d * Math.PI * y) / Math.pow(2, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }



    public static double dmsToDecimal(double deg, double min, double sec) {

        double d = deg + (min)/(60d) + (sec)/(3600d);
        // For negative degrees the minutes and seconds are subtracted, so −10° 30′ gives −10.5.
        return ((deg > 0d) || (deg == 0d)) ? d : deg - (min)/(60d) - (sec)/(3600d);
    }
}
