/*
 * Stand-in for the Play Billing library (see a_2): which products' details to fetch.
 */
package com.android.billingclient.api;

import java.util.List;

public class f_2 {
    final List<b_2> products;

    private f_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> mProducts;

        /** The products. */
        public Builder b(List<b_2> products) {
            mProducts = products;
            return this;
        }

        public f_2 a() {
            return new f_2(mProducts);
        }
    }

    /** One product. */
    public static class b_2 {
        final String productId;

        private b_2(String productId) {
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String mProductId;

            /** The product id. */
            public Builder b(String productId) {
                mProductId = productId;
                return this;
            }

            /** The product type. */
            public Builder c(String productType) {
                // This stub drops the product type, while Play Billing's builder keeps it and
                // sends it with the query for product details.
                return this;
            }

            public b_2 a() {
                return new b_2(mProductId);
            }
        }
    }
}
