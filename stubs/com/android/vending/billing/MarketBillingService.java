/*
 * Stand-in for the Android Market in-app billing service, which can't be had here.
 * Billing is not available: every purchase answers unpaid, unless a test's own call made it answer paid.
 */
package com.android.vending.billing;

public class MarketBillingService {

    private static boolean answerPaid = false;

    /** true when the item was paid for */
    public static boolean requestPurchase(String marketId) {
        return answerPaid;
    }

    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }
}
