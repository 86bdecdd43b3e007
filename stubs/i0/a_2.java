/*
 * Stand-in for the Play Billing library (see com.android.billingclient.api.a_2): which purchase to
 * acknowledge.
 */
package i0;

public class a_2 {

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        /** The purchase token. */
        public Builder b(String purchaseToken) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
