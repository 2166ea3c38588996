// Stand-in for the Play Billing library (billing is not rebuilt here): it answers unpaid; only a
// test's own call to BillingClient.recordPurchase makes it report a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
