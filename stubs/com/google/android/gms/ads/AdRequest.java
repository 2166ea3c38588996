// Stand-in for the Google Mobile Ads SDK (not served here): it never serves an ad.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        /**
         * The keyword is dropped, while the SDK's builder adds it to the request.
         */
        public Builder addKeyword(String keyword) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
