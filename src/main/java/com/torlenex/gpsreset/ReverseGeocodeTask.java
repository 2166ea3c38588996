/*
 * Runs in the background to turn the coordinates given at construction into an address, then marks
 * the location on Main's map on the UI thread. doInBackground tries the platform Geocoder first.
 * Any exception there, including a missing backend, falls through to an HTTP fetch of the URL
 * passed to execute(), and the first formatted address in its JSON results is used. Failed lookups
 * end in the localized "address not available" string. onPostExecute splits the address at commas
 * onto separate lines, stores it in Main.addressText and, when a map exists, replaces its contents
 * with one marker for the location.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeTask  extends AsyncTask<String, Integer, String> {

    /**
     * Handed to MarkerInfoWindowAdapter in onPostExecute.
     */
    private LayoutInflater layoutInflater;
    private  Main mainActivity;
    private double longitude;
    private double latitude;
    private String defaultAddress = "";
    private String url;


    /**
     * arg must hold the latitude and then the longitude, and the activity must be a Main.
     */
    public ReverseGeocodeTask(Activity activityArg, LayoutInflater layoutInflater, double... arg) {
        mainActivity = (Main) activityArg;
        this.layoutInflater = layoutInflater;
        // Resolved up front so that every fallback path returns the same localized text.
        defaultAddress = mainActivity.getString(R.string.address_not_available);
        latitude = arg[0];
        longitude = arg[1];
    }



    @Override
    public String  doInBackground(String... target) {
        // The first execute() argument is kept for the HTTP fallback in the catch block.
        url = target[0];
        //Turns coordinates into an address
        Geocoder gcd = new Geocoder(mainActivity, Locale.getDefault());
        try {
            String street = "";
            // Without a backend, the else branch throws, which sends control to the HTTP fallback.
            if(Geocoder.isPresent()) {
                List<Address> addresses;
                // Asks for at most one result; the call can block on I/O, which is why it runs in
                // doInBackground.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // Uses the first address line when at least one exists, and otherwise the
                    // empty string.
                    street = address.getMaxAddressLineIndex() > -1 ? address.getAddressLine(0) : "";
                    if ((street == null) || street.equals("")) {
                        // Builds "locality, country" with missing parts left blank; for example, a
                        // null locality gives ", France".
                        street = (address.getLocality() == null ? "" : address.getLocality()) + ", " + (address.getCountryName() == null ? "" : address.getCountryName());
                    }
                    // Removes what is left of null parts and collapses empty middle segments.
                    street = street.replace("null ,", "").replace(", ,", ",");

                    // Drops a single leading comma, so ", France" becomes " France".
                    street = street.charAt(0) == ',' ? street.replaceFirst(",", "") : street;
                    return street.replace("United States", "U.S.A.");
                }
            }

            else throw new Exception("Geocoder backend not implemented");
        } catch (Exception e) {
            Log.i("Geocoder", "Error: " + e.getMessage());
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            int responseCode = 0;
            try {
                urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                urlConnection.connect();
                responseCode = urlConnection.getResponseCode();
                // Only 200 and 206 count as success; any other code returns the default without
                // reading the body.
                if ((responseCode == 200) || (responseCode == 206)) {
                    is = urlConnection.getInputStream();
                } else {
                    Log.i("URL Response Failed", "" + responseCode);
                    return defaultAddress;
                }
                int ch;
                StringBuffer sb = new StringBuffer();
                // Decodes the body as UTF-8 and appends it one character at a time.
                Reader reader = new InputStreamReader(is, "UTF-8");
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                    // Cancellation is checked after every character, so a cancelled task stops
                    // reading early.
                    if (isCancelled()) {
                        return defaultAddress;
                    }
                }
                try {
                    JSONObject jObject = new JSONObject(sb.toString());
                    String jArr = jObject.toString();
                    JSONArray heights = jObject.getJSONArray("results");
                    // On an empty results array, get(0) throws JSONException, which returns the
                    // default.
                    JSONObject h = (JSONObject) heights.get(0);
                    return h.getString("formatted_address");
                } catch (JSONException e2) {
                    Log.i("JSON Exception", e2.getMessage());
                    return defaultAddress;
                }
            } catch (Exception eu) {
                // Other failures, such as connection errors or a malformed URL, are printed and
                // fall through to the default below.
                eu.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the early returns above.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }

            return defaultAddress;
        }
        return defaultAddress;
    }


    protected void onPostExecute(String address) {
        // An empty result clears the stored text and leaves the map as it is.
        if (address.length() == 0) {
            mainActivity.addressText = "";
            return;
        }

        // For example, "Main St, Springfield, USA" becomes "Main St\nSpringfield\nUSA". Each part
        // after the first loses its first character, which in this example is the space after the
        // comma.
        String[] split2 = address.split(",");
        if (split2.length != 1) {//Split syntax added for travel markers
            address = "";
            for (int g = 0; g < split2.length; g++) {
                if (g > 0 && split2[g] != null) {
                    // Empty middle parts, such as those produced by ",,", are skipped.
                    if (split2[g].length() >= 1) {
                        address += "\n" + split2[g].substring(1, split2[g].length());
                    }
                } else if (split2[g] != null) {
                    address = split2[g];
                }
            }
        }
        if ((address == null) || address.equals(""))
            address = mainActivity.getString(R.string.address_not_available);
        mainActivity.addressText = address;
        // The marker is placed only when Main already has a map.
        if (mainActivity.googleMap != null) {
            if (!mainActivity.addressText.equals("")) {
                // Removes all markers, shapes and overlays from the map, so this marker is the
                // only one left.
                mainActivity.googleMap.clear();
                String lat = mainActivity.getString(R.string.lat);
                String lon = mainActivity.getString(R.string.lon);
                GoogleMap map2 = mainActivity.googleMap;
                MarkerOptions marker2 = new MarkerOptions();
                // Uses Main's current coordinates, not the ones this task was given.
                marker2.position(new LatLng(mainActivity.latitude, mainActivity.longitude));
                // A null icon makes the map use its default marker.
                marker2.icon((BitmapDescriptor) null);
                marker2.title(mainActivity.getString(R.string.my_gps_location));
                // The snippet has the form "lat: …\nlon: …}address", with the '}' joining the
                // coordinate lines to the address.
                marker2.snippet(lat + ": " + mainActivity.formatCoordinate(mainActivity.latitude, true) + "\n" + lon + ": " + mainActivity.formatCoordinate(mainActivity.longitude, false) + "}" + address);
                Marker m = map2.addMarker(marker2);
                // Records for Main that a location marker is on the map.
                mainActivity.markerShown = true;
                // Installs the custom info-window adapter before the window is shown.
                mainActivity.googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(layoutInflater));
                m.showInfoWindow();
            }
        }
    }
}
