/*
 * Stand-in for the Play Billing library (see com.android.billingclient.api.a_2): hears that a
 * purchase is acknowledged.
 */
package i0;

public interface b_2 {
    void onAcknowledgePurchaseResponse(com.android.billingclient.api.d_2 billingResult);
}
