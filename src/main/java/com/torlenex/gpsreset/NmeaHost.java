/*
 * Holds the NMEA panel's tap callback, which Main answers by removing the panel.
 */
package com.torlenex.gpsreset;

/**
 * The host of NmeaFragment.
 */
public interface NmeaHost {
    /** Called when the user taps the NMEA text. */
    interface NmeaClickListener {
        void onNmeaTextClicked();
    }
}
