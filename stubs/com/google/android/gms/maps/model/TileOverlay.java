// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;

    /**
     * The options are ignored, so no tiles are ever fetched.
     */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
    }

    public void remove() { owner.remove(this); }
}
