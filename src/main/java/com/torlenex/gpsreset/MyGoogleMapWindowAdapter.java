/*
 * Supplies a custom body for marker info windows. It splits the snippet written by
 * AsyncAddressFetcher into separate coordinate and address views.
 */
package com.torlenex.gpsreset;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

//Fills info_window_layout from a marker whose snippet holds the coordinates and the address separated by "}".
public class MyGoogleMapWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;
	
	public MyGoogleMapWindowAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame, so Maps calls getInfoContents for the
		// inner view only.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		LayoutInflater inf = inflater;
        ViewGroup v = (ViewGroup) inf.inflate(R.layout.info_window_layout, null);
        TextView titleTV = (TextView) v.findViewById(R.id.title);
		titleTV.setText(marker.getTitle());
        String locationAndAddress = marker.getSnippet();
        // Text before the first "}" goes to the coordinates view and text after it to the address
        // view: "lat\nlon}Main St" yields "lat\nlon" and "Main St".
        int index = locationAndAddress.indexOf("}");
        String locationString = locationAndAddress.substring(0, index);
        int stringLength = locationAndAddress.length();
        String addressString = locationAndAddress.substring(index+1, stringLength);
        TextView locationView = (TextView) v.findViewById(R.id.coordinates);
        locationView.setText(locationString);
        TextView addressView = (TextView) v.findViewById(R.id.my_address);
        addressView.setText(addressString);
		return v;
	}

}
