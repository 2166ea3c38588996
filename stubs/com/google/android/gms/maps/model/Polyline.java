// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
        width = options.width;
        this.owner = owner;
    }

    public List<LatLng> getPoints() { return new ArrayList<LatLng>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public void remove() { owner.remove(this); }
}
