/*
 * Stand-in for the Play Billing library (see com.android.billingclient.api.a_2): receives the
 * purchases that the user owns.
 */
package i0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases);
}
