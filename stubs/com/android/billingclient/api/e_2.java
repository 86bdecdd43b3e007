/*
 * Stand-in for the Play Billing library (see a_2): a product's details.
 */
package com.android.billingclient.api;

public class e_2 {
    private final String mProductId;

    e_2(String productId) {
        mProductId = productId;
    }

    /** The product id. */
    public String b() {
        return mProductId;
    }

    /** The one-time purchase offer. */
    public a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        /** The formatted price: the stand-in store has no prices. */
        public String a() {
            return "";
        }
    }
}
