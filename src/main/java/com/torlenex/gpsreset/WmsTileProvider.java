/*
 * Requests each map tile from a WMS-style endpoint by converting the tile's x, y and zoom into a
 * bounding box in degrees. baseUrl must end right where the bounding-box value begins, and a fixed
 * 256-pixel PNG size and a fixed layer list are appended after the box.
 */
package com.torlenex.gpsreset;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class WmsTileProvider extends UrlTileProvider {



    private String baseUrl;

    public WmsTileProvider(int width, int height, String baseUrl) {
        super(width, height);
        this.baseUrl = baseUrl;
    }





    /** Generate the URL for the given tile coordinates and zoom level. */
    @Override
    public URL getTileUrl(int x, int y, int z) {

        URL url = null;
        try {

            double west = UnitUtils.tileToLongitude(x, z);
            double east = UnitUtils.tileToLongitude(x+1, z);
            // Tile rows grow southward, so row y+1 gives the southern edge and row y the northern
            // edge.
            double south = UnitUtils.tileToLatitude(y+1, z);
            double north = UnitUtils.tileToLatitude(y, z);

            // %2C is an encoded comma, and the box is ordered west, south, east, north; for
            // example, tile 0,0 at zoom 1 gives −180, 0, 0, ~85.05.
            url = new URL(baseUrl + west +"%2C"+ south +"%2C"+ east +"%2C"+ north
                    + "&WIDTH=256&HEIGHT=256&FORMAT=image/png&LAYERS=vegetation,builtup_areas,hydrography,hypsography,constructions,road_network,railway,structures,boundaries,feature_names,designated_areas,water_saturated_soils,landforms,power_network");
        }
        catch (MalformedURLException f) {
            f.printStackTrace();
        }
        // Stays null when the URL is malformed, which the Maps API treats as no tile.
        return url;
    }
}
