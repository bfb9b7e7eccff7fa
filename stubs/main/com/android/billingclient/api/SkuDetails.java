/* Stand-in for Play Billing, which this machine lacks: only the members AndroidLauncher calls. It answers unpaid: it connects, offers no products and reports no purchases. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
