// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButton = true, zoomControls = true, compass = true, mapToolbar = true;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
}
