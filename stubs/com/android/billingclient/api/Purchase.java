// Stand-in for a Play Billing purchase: a small replacement that only carries the sku.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    /** Returns the sku that was bought. */
    public String a() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
