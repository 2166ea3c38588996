// Stand-in for the Google Mobile Ads SDK (not served here): it never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty view: loadAd never loads, so the listener is never called. */
public final class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) { super(context); }
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) {}
    public void loadAd(AdRequest request) {}
    public void setAdListener(AdListener listener) {}
}
