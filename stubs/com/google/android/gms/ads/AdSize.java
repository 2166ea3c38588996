// Stand-in for the Google Mobile Ads SDK (not served here): it never serves an ad.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Neither size is kept, unlike the SDK.
     */
    public AdSize(int widthDp, int heightDp) {}
}
