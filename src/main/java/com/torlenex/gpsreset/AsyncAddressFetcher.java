/*
 * Downloads a JSON response on a background thread and returns the formatted address of its first
 * entry in the "results" array, or the localized not-available text on any failure. Start it with
 * execute, passing the URL as the first argument. On the UI thread, onPostExecute writes a
 * multi-line form of the address into the Main activity's addressText. If the map exists, it then
 * replaces all markers with one at the activity's latitude and longitude. That marker's snippet
 * joins coordinates and address with "}", the separator MyGoogleMapWindowAdapter splits on.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAddressFetcher extends AsyncTask<String, Integer, String> {

	/**
	 * Set in the constructor to the localized not-available text, which every failure path of
	 * doInBackground returns.
	 */
	private String ADDRESS_NOT_AVAILABLE = "";
	
	private Main parent;
	private String url;
	private LayoutInflater inflater;
	
	
	public AsyncAddressFetcher(Activity activity, LayoutInflater inflater) {
		// The cast requires a Main activity; any other Activity throws ClassCastException here.
		parent = (Main) activity;
		this.inflater = inflater;
		ADDRESS_NOT_AVAILABLE = parent.getString(R.string.address_not_available);
        
	}

	@Override
	public String doInBackground(String... url) {
		this.url = url[0];
		HttpURLConnection connection = null;
		
		InputStream is = null;
		try {
			URL aUrl = new URL(this.url);
			connection = (HttpURLConnection) aUrl.openConnection();
			connection.connect();
			int responseCode = connection.getResponseCode();

			// 206 (Partial Content) is accepted like 200; any other code returns the not-available
			// text without reading the body.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != 206) {
				Log.i("URL Response Failed", "" + responseCode);
				return ADDRESS_NOT_AVAILABLE;
			}
			is = connection.getInputStream();
			Reader reader = new InputStreamReader(is, "UTF-8");
			
			int thisChar;
			StringBuffer respStr = new StringBuffer();
			// Cancellation is checked after every character, so a cancelled task stops reading
			// mid-stream.
			do {
				thisChar = reader.read();
				if (thisChar == -1) {
					break;
				}
				respStr.append((char)thisChar);
			} while (!isCancelled());
			//cancelled before the whole response was read
			if (thisChar != -1) {
				return ADDRESS_NOT_AVAILABLE;
			}
			try {
				JSONObject respJSON = new JSONObject(respStr.toString());
				String parsedResponse = respJSON.toString();
				// A missing "results" key, or an empty array at getJSONObject(0), throws
				// JSONException and falls into the catch below.
				JSONArray jArray = respJSON.getJSONArray("results");
				String addy = ADDRESS_NOT_AVAILABLE;
				//Only the formatted address of the first result is used.
				for (int i = 0; i < 1; i++) {
					JSONObject obj = jArray.getJSONObject(i);		
					addy = obj.getString("formatted_address");
				}
				return addy;
			} catch (JSONException e) {
				if (connection != null) {
					connection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				Log.i("JSON Exception", e.getMessage());
				return ADDRESS_NOT_AVAILABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ADDRESS_NOT_AVAILABLE;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	@Override
	public void onPostExecute(String address) {
		// An empty result clears addressText and leaves the map untouched.
		if (address.length() == 0) {
			parent.addressText = "";
		} else {
			String finalAddress = "";
			// Each part after the first loses its first character, the space after the comma, so
			// "1 Main St, Springfield, USA" becomes "1 Main St\nSpringfield\nUSA".
			String[] parsedAddy = address.split(",");
			if (parsedAddy.length == 1) {
				finalAddress = address;
			} else {
				for (int iii = 0; iii < parsedAddy.length; iii++) {
					if (iii > 0) {
						finalAddress += "\n" + parsedAddy[iii].substring(1, parsedAddy[iii].length());
					} else {
						finalAddress = parsedAddy[iii];
					}
				}
			}
			parent.addressText = finalAddress;
			if (parent.googleMap != null && !parent.addressText.equals("")) {
				// Removes every existing marker so only the new location marker remains.
				parent.googleMap.clear();
				String strLat = parent.getString(R.string.lat);
    			String strLon = parent.getString(R.string.lon);
				// Snippet format is "lat: ...\nlon: ...}address", which the info-window adapter
				// splits at the first "}".
				Marker marker = parent.googleMap.addMarker(new MarkerOptions().position(new LatLng(parent.latitude, parent.longitude)).icon(null).title(parent.getString(R.string.my_gps_location))
    	    			  .snippet(strLat + ": " + parent.formatCoordinate(parent.latitude, true) 
    	    					  + "\n" + strLon + ": " + parent.formatCoordinate(parent.longitude, false)
    	    					  + "}" + finalAddress));
    	    	parent.markerShown = true;
    	    	// The adapter is set before showInfoWindow so the opened popup uses the custom
    	    	// layout.
    	    	parent.googleMap.setInfoWindowAdapter(new MyGoogleMapWindowAdapter(inflater));
    	    	marker.showInfoWindow();
			}
		}
	}
}
