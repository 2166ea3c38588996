// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title, snippet;
    /** What showInfoWindow asks the map for; the map sets it. */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);
        void hideInfoWindow(Marker marker);
    }
    private final InfoWindowHost host;

    public Marker(MarkerOptions options, List<Marker> owner, InfoWindowHost host) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        this.owner = owner;
        this.host = host;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void showInfoWindow() { host.showInfoWindow(this); }
    public void hideInfoWindow() { host.hideInfoWindow(this); }
    /**
     * This only drops the marker from the map's list. If its info window is open, the map still
     * holds the marker and its infoWindow view, whereas the SDK's removal takes the window off
     * screen.
     */
    public void remove() { owner.remove(this); }
}
