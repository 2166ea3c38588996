// Stand-in for the Play Billing library (billing is not rebuilt here): it answers unpaid; only a
// test's own call to BillingClient.recordPurchase makes it report a purchase.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    /**
     * The real class offers a public getPurchaseToken(); here only code in the package reads it.
     */
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String purchaseToken;
        public Builder setPurchaseToken(String token) { purchaseToken = token; return this; }
        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(purchaseToken); }
    }
}
