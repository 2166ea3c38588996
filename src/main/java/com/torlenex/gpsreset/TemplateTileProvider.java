/*
 * Supplies map tiles by putting the zoom, x and y tile indices into the {z}, {x} and {y}
 * placeholders of a URL template.
 */
package com.torlenex.gpsreset;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class TemplateTileProvider extends UrlTileProvider {

    private String urlTemplate;

    public TemplateTileProvider(int width, int height, String urlTemplate) {
        super(width, height);
        this.urlTemplate = urlTemplate;
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {

        URL url = null;
        try {
            // For example, ".../{z}/{x}/{y}.png" with x 3, y 5 and z 4 gives ".../4/3/5.png".
            url = new URL(urlTemplate.replace("{z}", z +"").replace("{x}", x + "").replace("{y}", y + ""));
        }
        catch (MalformedURLException f) {
            f.printStackTrace();
        }
        // Stays null when the URL is malformed, and the Maps API treats a null URL as no tile.
        return url;
    }
}
