// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    /** The camera this update moves to from the given one, for a view of the given size. */
    abstract CameraPosition apply(CameraPosition from, int width, int height);
}
