/*
 * Callback pair a host implements to receive presses of the lock and unlock buttons.
 */
package com.torlenex.gpsreset;

public interface GpsLockListener {
    void onLockGps();
    void onUnlockGps();
}
