package org.cocos2dx.cpp;

import android.view.WindowManager;

/**
 * Window settings of API 28 that onCreate applies from P on.
 */
final class a_2 {
    static void a(WindowManager.LayoutParams params, int cutoutMode) {
        params.layoutInDisplayCutoutMode = cutoutMode;
    }
}
