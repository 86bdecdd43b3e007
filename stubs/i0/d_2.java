/*
 * Stand-in for the Play Billing library (see com.android.billingclient.api.a_2): hears the
 * connection to the store.
 */
package i0;

public interface d_2 {
    /** The connection is lost. */
    void a();

    /** The connection is set up. */
    void b(com.android.billingclient.api.d_2 billingResult);
}
