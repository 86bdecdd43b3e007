/*
 * Stand-in for the Play Billing library (see a_2): the result of a billing call.
 */
package com.android.billingclient.api;

public class d_2 {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int mResponseCode;

    public d_2(int responseCode) {
        mResponseCode = responseCode;
    }

    /** The response code: 0 is OK. */
    public int b() {
        return mResponseCode;
    }
}
