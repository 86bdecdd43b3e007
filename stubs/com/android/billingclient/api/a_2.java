/*
 * Stand-in for the Play Billing library, which is not served here. No store is reached: this
 * client plays a store where nothing has been bought. It answers every call at once: the
 * connection is OK, each product asked for exists but has no price, there are no purchases, and
 * the billing flow ends cancelled with no purchase. Nothing here makes a purchase; only a test's
 * own call can hand one to the app.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final i0.g_2 mPurchasesUpdatedListener;
    private boolean mReady;

    private a_2(i0.g_2 purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** A builder of the client. */
    public static Builder d(Context context) {
        return new Builder();
    }

    /** Connects to the store. */
    public void g(i0.d_2 listener) {
        mReady = true;
        listener.b(new d_2(d_2.OK));
    }

    /** Whether the client is connected. */
    public boolean b() {
        return mReady;
    }

    /** The details of the products asked for. */
    public void e(f_2 params, i0.e_2 listener) {
        List<e_2> details = new ArrayList<>();
        for (f_2.b_2 product : params.products) {
            details.add(new e_2(product.productId));
        }
        listener.a(new d_2(d_2.OK), details);
    }

    /** The purchases that the user owns. */
    public void f(i0.h_2 params, i0.f_2 listener) {
        listener.a(new d_2(d_2.OK), new ArrayList<>());
    }

    /** The purchase screen: the user leaves it without buying. */
    public d_2 c(Activity activity, c_2 params) {
        mPurchasesUpdatedListener.onPurchasesUpdated(new d_2(d_2.USER_CANCELED), null);
        return new d_2(d_2.OK);
    }

    /** Acknowledges a purchase. */
    public void a(i0.a_2 params, i0.b_2 listener) {
        listener.onAcknowledgePurchaseResponse(new d_2(d_2.OK));
    }

    public static class Builder {
        private i0.g_2 mListener;

        /** Pending purchases are allowed. */
        public Builder b() {
            return this;
        }

        /** The listener of purchases made in the billing flow. */
        public Builder c(i0.g_2 listener) {
            mListener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(mListener);
        }
    }
}
