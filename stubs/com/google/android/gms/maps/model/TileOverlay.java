// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;
    private final float zIndex;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
        this.owner = owner;
    }

    public TileProvider getTileProvider() { return tileProvider; }
    public float getZIndex() { return zIndex; }
    public void remove() { owner.remove(this); }
}
