// Stand-in for Play Billing purchase parameters: a small replacement holding the sku and its type.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final String sku;
    private final String skuType;

    private BillingFlowParams(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String skuType;

        /** Sets the sku to buy. */
        public Builder a(String sku) {
            this.sku = sku;
            return this;
        }

        /** Sets the sku type, e.g. "inapp". */
        public Builder b(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType);
        }
    }
}
