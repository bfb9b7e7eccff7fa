/* Stand-in for Play Billing, which this machine lacks: only the members AndroidLauncher calls. It answers unpaid: it connects, offers no products and reports no purchases. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
