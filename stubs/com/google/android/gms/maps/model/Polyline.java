// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        // Only the points are copied; the color and width from the options are dropped.
        points = new ArrayList<LatLng>(options.points);
        this.owner = owner;
    }

    public List<LatLng> getPoints() { return new ArrayList<LatLng>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); }
    public void remove() { owner.remove(this); }
}
