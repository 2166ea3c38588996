// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps.model;

import java.net.URL;

/** A tile provider whose tiles are images at the URL that getTileUrl builds from the tile numbers. */
public abstract class UrlTileProvider implements TileProvider {
    private final int width, height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Nothing here ever calls this; the SDK calls it once per tile to fetch the image.
     */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
