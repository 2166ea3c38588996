/*
 * A Robolectric shadow that makes Geocoder always present and answers both lookups from one static
 * list. The list is shared by all tests until one of them resets it.
 */
package com.torlenex.gpsreset;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow: every Geocoder answers with the addresses a test puts in {@link #results}, or fails
 * as an unreachable service does when they are null.
 */
@Implements(Geocoder.class)
public class FakeGeocoder {
    public static List<Address> results = new ArrayList<>();

    /**
     * Reporting the Geocoder as present means code that checks isPresent uses the Geocoder.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) throws IOException {
        // max is ignored, so every entry a test set comes back.
        if (results == null) throw new IOException("service not available");
        return results;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
        if (results == null) throw new IOException("service not available");
        return results;
    }
}
