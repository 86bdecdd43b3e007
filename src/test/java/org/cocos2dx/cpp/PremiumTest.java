/*
 * Checks premium unlocking in AppActivity. The billing flow alone cancels and unlocks nothing, a
 * purchased premium product unlocks and is acknowledged, and another product or a pending one
 * keeps the game locked.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private AppActivity app;

    @Before
    public void setUp() {
        app = Launch.launcher();
    }

    @Test
    public void billingFlowWithoutPurchaseLeavesTheGameLocked() {
        // The billing client reports USER_CANCELED with no purchases, so premium stays off.
        AppActivity.doPurchase(AppActivity.getProductId(0));
        assertFalse(AppActivity.getIsPremium());
    }

    @Test
    public void purchasedPremiumUnlocksAndIsAcknowledged() {
        Launch.purchase(app, Launch.PREMIUM, 1);
        assertTrue(AppActivity.getIsPremium());
        assertEquals("Purchase acknowledged!", ShadowLog.getLogsForTag("Hurraaaay").get(0).msg);
    }

    @Test
    public void otherProductOrPendingPurchaseUnlocksNothing() {
        Launch.purchase(app, "another_product", 1);
        // State 2 is pending; only state 1 for the premium product unlocks.
        Launch.purchase(app, Launch.PREMIUM, 2);
        assertFalse(AppActivity.getIsPremium());
    }
}
