// Stand-in for the Play Billing library (billing is not rebuilt here): it answers unpaid; only a
// test's own call to BillingClient.recordPurchase makes it report a purchase.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<String> skus;
        public Builder setSkusList(List<String> skus) { this.skus = skus; return this; }
        /**
         * The type is ignored and not kept in the built params, while the library's builder stores
         * it.
         */
        public Builder setType(String type) { return this; }
        public SkuDetailsParams build() { return new SkuDetailsParams(skus); }
    }
}
