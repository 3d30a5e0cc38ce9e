// Stand-in for the Play Billing client: a small replacement that connects at once and never sells anything.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects at once; like the real client, reports it later on the main thread. */
    public void startConnection(BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (testPurchases) {
            return new Purchase.PurchasesResult(OK, new ArrayList<>(testPurchases));
        }
    }

    /** Buys nothing: reports a cancelled purchase to the listener and returns USER_CANCELED. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unlike Play Billing, this never opens a purchase screen: it reports USER_CANCELED to the
        // listener at once, on the caller's thread.
        if (listener != null) listener.onPurchasesUpdated(USER_CANCELED, null);
        return USER_CANCELED;
    }

    /** For tests only: makes later queryPurchases calls report a purchase of this sku. */
    public static void recordPurchaseForTest(String sku) {
        synchronized (testPurchases) {
            testPurchases.add(new Purchase(sku));
        }
    }

    /** For tests only: forgets every purchase recorded by recordPurchaseForTest. */
    public static void clearPurchasesForTest() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
