/* Stand-in for Play Billing, which this machine lacks: only the members AndroidLauncher calls. It answers unpaid: it connects, offers no products and reports no purchases. */
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails details) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
