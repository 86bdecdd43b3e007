/*
 * Stand-in for Play services' availability check (see a2.a_2): the stand-in services are always
 * available.
 */
package c1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class j_2 {
    private static final j_2 INSTANCE = new j_2();

    public static j_2 l() {
        return INSTANCE;
    }

    /** 0: available. */
    public int e(Context context) {
        return 0;
    }

    /** The dialog shown for an error code. */
    public Dialog i(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Play services are not available (" + errorCode + ").").create();
    }
}
