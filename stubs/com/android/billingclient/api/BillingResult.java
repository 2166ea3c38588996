// Stand-in for the Play Billing library (billing is not rebuilt here): it answers unpaid; only a
// test's own call to BillingClient.recordPurchase makes it report a purchase.
package com.android.billingclient.api;

/**
 * Has no debug message, unlike the real class.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() { return responseCode; }
}
