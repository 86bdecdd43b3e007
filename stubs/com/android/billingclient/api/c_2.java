/*
 * Stand-in for the Play Billing library (see a_2): what the billing flow offers.
 */
package com.android.billingclient.api;

import java.util.List;

public class c_2 {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /** The products offered. */
        public Builder b(List<b_2> productDetailsParams) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }

    /** One product offered. */
    public static class b_2 {

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            /** The product's details. */
            public Builder b(e_2 productDetails) {
                return this;
            }

            public b_2 a() {
                return new b_2();
            }
        }
    }
}
