package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does: the launcher AppActivity first, then the screens that the game
 * opens through it.
 */
final class Launch {
    static final String PREMIUM = "smartgamesforlittlekids_premium";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    static AppActivity launcher() {
        ShadowAppActivity.calls.clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The screen that AppActivity was last asked to open. */
    static <T extends Activity> ActivityController<T> open(AppActivity launcher, Class<T> screen) {
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Plays the system's permission screen: the user answers the last request. */
    static void answer(Activity activity, int... results) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra(PERMISSION_NAMES, request.getStringArrayExtra(PERMISSION_NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The store reports a purchase, as it would after the billing flow. */
    static void purchase(AppActivity launcher, String product, int state) {
        launcher.onPurchasesUpdated(new d_2(0), List.of(new Purchase(state, List.of(product), false, "token")));
    }
}
