// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator between LatLng and view pixels, for one camera and view size (bearing ignored). */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** World pixels at zoom 0 are 256 wide; x from the west, y from the north. */
    static double worldX(double longitude) {
        return (longitude + 180d) / 360d * 256d;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256d;
    }

    static double longitude(double worldX) {
        return worldX / 256d * 360d - 180d;
    }

    static double latitude(double worldY) {
        double n = Math.PI - 2d * Math.PI * worldY / 256d;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Tilt is ignored as well as bearing, so every point maps as if the camera looks straight
     * down.
     */
    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - width / 2d) / scale;
        double y = worldY(camera.target.latitude) + (point.y - height / 2d) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    public Point toScreenLocation(LatLng location) {
        double scale = Math.pow(2, camera.zoom);
        double x = (worldX(location.longitude) - worldX(camera.target.longitude)) * scale + width / 2d;
        double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale + height / 2d;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
