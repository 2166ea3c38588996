/*
 * Supplies the body of Google Maps marker info windows, showing the marker title and splitting its
 * snippet into a coordinate line and an address line. getInfoWindow returns null, so the map keeps
 * its default frame and asks getInfoContents for the inner view, which is inflated fresh on each
 * call.
 */
package com.torlenex.gpsreset;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater layoutInflater;

    public MarkerInfoWindowAdapter(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    @Override
    public View getInfoContents(Marker marker) {
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.info_window_layout, null);
        String theTitle = marker.getTitle();
        TextView title = (TextView) container.findViewById(R.id.title);
        title.setText(theTitle);

        // the snippet holds the coordinates and the address separated by "}"
        String theSnippet = marker.getSnippet();
        // The snippet must be non-null and contain a '}'; only the first one splits, so "a,b}x}y"
        // gives coordinates "a,b" and address "x}y".
        int charNumber = theSnippet.indexOf("}");
        String theCoordinates = theSnippet.substring(0, charNumber);
        String theAddress = theSnippet.substring(charNumber + 1, theSnippet.length());
        TextView coordinates = (TextView) container.findViewById(R.id.coordinates);
        coordinates.setText(theCoordinates);

        TextView address = (TextView) container.findViewById(R.id.my_address);
        address.setText(theAddress);

        return container;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
