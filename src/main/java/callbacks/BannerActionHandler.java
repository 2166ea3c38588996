/*
 * Lets the reset status panel pass banner taps to its host, and Main answers them by closing the
 * panel.
 */
package callbacks;

/**
 * Implemented by the host of ResetStatusFragment, which calls it when the user taps the banner.
 */
public interface BannerActionHandler {
    void onBannerClicked();
}
