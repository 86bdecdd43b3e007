/*
 * Stand-in for the Play Billing library (see com.android.billingclient.api.a_2): receives the
 * purchases made in the billing flow.
 */
package i0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface g_2 {
    void onPurchasesUpdated(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases);
}
