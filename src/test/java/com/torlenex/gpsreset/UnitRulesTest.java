/*
 * Robolectric tests that pin the geometry and unit helpers in GeoMath, UnitUtils and Convert to
 * worked values, edge cases and rounding. Robolectric is needed because the distance check
 * compares against Android's own Location.distanceBetween.
 */
package com.torlenex.gpsreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

    @Test
    public void distanceIsZeroForUnknownOrOriginPoints() {
        // A point at (0,0), or one with an out-of-range coordinate such as 999, counts as unknown
        // and gives a distance of 0 rather than a computed value.
        assertEquals(0.0, GeoMath.distanceMeters(0, 0, 10, 10), 0);
        assertEquals(0.0, GeoMath.distanceMeters(10, 10, 999, 10), 0);
        float[] results = new float[1];
        Location.distanceBetween(45, -75, 45.1, -75.1, results);
        assertEquals(results[0], GeoMath.distanceMeters(45, -75, 45.1, -75.1), 0.001);
    }

    @Test
    public void bearingIsClockwiseFromNorthInRange() {
        // Bearings run clockwise from north: due east is 90 and due west is 270, and even
        // identical points must land in [0, 360).
        assertEquals(90.0, GeoMath.bearingDegrees(0, 0, 0, 1), 1e-9);
        assertEquals(270.0, GeoMath.bearingDegrees(0, 1, 0, 0), 1e-9);
        double b = GeoMath.bearingDegrees(10, 10, 10, 10);
        assertTrue(b >= 0 && b < 360);
    }

    @Test
    public void tileEdgesAndDegreesConvert() {
        // Zoom 2 has 4 tile columns, so column 2 starts at longitude 0; zoom 5 has 32 rows, so row
        // 16 starts at the equator.
        assertEquals(0.0, UnitUtils.tileToLongitude(2, 2), 1e-9);
        assertEquals(-180.0, UnitUtils.tileToLongitude(0, 3), 1e-9);
        assertEquals(85.0511, UnitUtils.tileToLatitude(0, 5), 1e-4);
        assertEquals(0.0, UnitUtils.tileToLatitude(16, 5), 1e-9);
        // The sign of the degrees applies to the whole value: -10° 30' 0" gives -10.5, and 10° 30'
        // 45" gives 10 + 0.5 + 0.0125.
        assertEquals(-10.5, UnitUtils.dmsToDecimal(-10, 30, 0), 1e-9);
        assertEquals(10.5125, UnitUtils.dmsToDecimal(10, 30, 45), 1e-9);
    }

    @Test
    public void speedAndDistanceRound() {
        // Results are rounded: 1234 m gives 1.23 km, 10 m/s gives 22.4 mph and 36 km/h, and 10 m
        // is 32.8 ft, which rounds to 33.
        assertEquals(1.23, UnitUtils.metersToKilometers(1234), 1e-9);
        assertEquals(22.4, UnitUtils.metersPerSecondToMph(10), 1e-9);
        assertEquals(36.0, UnitUtils.metersPerSecondToKmh(10), 1e-9);
        assertEquals(1.0, Convert.convertMetersToMiles(1609.344), 1e-9);
        assertEquals(33, UnitUtils.metersToFeet(10));
    }

    @Test
    public void secondsBecomeAClock() {
        // Hours are neither wrapped at 24 nor kept to two digits: 360000 s shows as 100 hours.
        assertEquals("01:02:05", Convert.convertSecondsToClock(3725));
        assertEquals("100:00:00", Convert.convertSecondsToClock(360000));
    }
}
