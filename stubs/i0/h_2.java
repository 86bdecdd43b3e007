/*
 * Stand-in for the Play Billing library (see com.android.billingclient.api.a_2): which purchases
 * to ask for.
 */
package i0;

public class h_2 {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /** The product type. */
        public Builder b(String productType) {
            return this;
        }

        public h_2 a() {
            return new h_2();
        }
    }
}
