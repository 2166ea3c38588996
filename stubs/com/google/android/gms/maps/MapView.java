// Stand-in for the Google Maps SDK (not served here): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain FrameLayout (it renders no tiles) that owns one GoogleMap. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These lifecycle calls are empty here. The SDK's view needs them forwarded, but this map
     * works whether or not they are called.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onLowMemory() {}
    public void onDestroy() {}

    /** Hands the map to the callback once this view is attached to a window. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
