/*
 * Holds the callback the no-lock tips panel uses, and Main answers it by closing the panel.
 */
package com.torlenex.gpsreset;

/**
 * The host of NoLockFragment.
 */
public interface BannerActions {
    /** Called when the user taps the no-lock tips. */
    interface BannerActionHandler {
        void onBannerAction();
    }
}
