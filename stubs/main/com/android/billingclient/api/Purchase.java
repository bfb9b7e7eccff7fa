/* Stand-in for Play Billing, which this machine lacks: only the members AndroidLauncher calls. It answers unpaid: it connects, offers no products and reports no purchases. */
package com.android.billingclient.api;

import java.util.ArrayList;

/** The stand-in reports no purchases itself; a test may build one and hand it to the purchase listener. */
public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final ArrayList<String> skus;
    private final int purchaseState;
    private final String purchaseToken;

    public Purchase(ArrayList<String> skus, int purchaseState, String purchaseToken) {
        this.skus = skus;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
