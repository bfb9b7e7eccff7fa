/* Stand-in for Play Billing, which this machine lacks: only the members AndroidLauncher calls. It answers unpaid: it connects, offers no products and reports no purchases. */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
