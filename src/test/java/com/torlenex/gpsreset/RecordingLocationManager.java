/*
 * Robolectric shadow for LocationManager that keeps the stock shadow's location behaviour, but
 * logs every extra command as "provider:command" and reports it as handled.
 */
package com.torlenex.gpsreset;

import android.location.LocationManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** Test shadow: Robolectric's location manager, which also records the extra commands sent. */
@Implements(LocationManager.class)
public class RecordingLocationManager extends ShadowLocationManager {
    /**
     * Static, so it gathers commands from every instance and every test; this class only appends
     * to it and never clears it.
     */
    public static final List<String> commands = new ArrayList<>();

    @Implementation
    protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
        commands.add(provider + ":" + command);
        return true;
    }
}
