// Stand-in for the Play Billing library (billing is not rebuilt here): it answers unpaid; only a
// test's own call to BillingClient.recordPurchase makes it report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int USER_CANCELED = 1, ERROR = 6, OK = 0;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Purchases that a test's own call recorded; empty unless a test put one there. */
    private static final List<Purchase> recorded = new ArrayList<Purchase>();

    public static void recordPurchase(Purchase purchase) {
        recorded.add(purchase);
    }

    public static void clearPurchases() {
        recorded.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    /**
     * Always succeeds on the next main-looper turn and never calls onBillingServiceDisconnected,
     * unlike the real client, which binds to the Play Store service and can fail or disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            public void run() {
                connected = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    /** Answers with one product for each sku asked for. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            public void run() {
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                for (String sku : params.skus) details.add(new SkuDetails(sku));
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(connected ? new ArrayList<Purchase>(recorded) : Collections.<Purchase>emptyList());
    }

    /** Completes a purchase only where a test recorded one for the product; else the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return new BillingResult(BillingResponseCode.ERROR);
        List<Purchase> bought = new ArrayList<Purchase>();
        for (Purchase p : recorded) if (p.sku.equals(params.skuDetails.sku)) bought.add(p);
        if (bought.isEmpty()) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase p : recorded) if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }
}
