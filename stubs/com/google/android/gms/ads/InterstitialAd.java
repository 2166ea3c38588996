// Stand-in for the Google Mobile Ads SDK (not served here): it never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {}
    public void setAdUnitId(String id) {}
    public void loadAd(AdRequest request) {}
    /**
     * Always false, because loadAd here loads nothing.
     */
    public boolean isLoaded() { return false; }
    public void show() {}
}
