/*
 * Stand-in for the Play Billing library (see com.android.billingclient.api.a_2): receives product
 * details.
 */
package i0;

import java.util.List;

public interface e_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<com.android.billingclient.api.e_2> productDetails);
}
