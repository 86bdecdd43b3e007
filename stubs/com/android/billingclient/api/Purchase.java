/*
 * Stand-in for the Play Billing library (see a_2): a purchase. The stand-in store makes none.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final int mPurchaseState;
    private final List<String> mProducts;
    private final boolean mAcknowledged;
    private final String mPurchaseToken;

    public Purchase(int purchaseState, List<String> products, boolean acknowledged, String purchaseToken) {
        mPurchaseState = purchaseState;
        mProducts = products;
        mAcknowledged = acknowledged;
        mPurchaseToken = purchaseToken;
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public int c() {
        return mPurchaseState;
    }

    /** The product ids. */
    public List<String> b() {
        return mProducts;
    }

    /** Whether the purchase is acknowledged. */
    public boolean f() {
        return mAcknowledged;
    }

    /** The purchase token. */
    public String d() {
        return mPurchaseToken;
    }
}
