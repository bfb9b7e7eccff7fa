/* Stand-in for Play Billing, which this machine lacks: only the members AndroidLauncher calls. It answers unpaid: it connects, offers no products and reports no purchases. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
