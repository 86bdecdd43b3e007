/*
 * Stand-in for the Cocos2d-x engine's activity. The engine and the C++ game are not part of this
 * project and are not rebuilt here: this class runs no game and shows no game view. It only keeps
 * what the app's Java side calls, and hands the running activity to Cocos2dxHelper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    /**
     * The engine hides the navigation bar over its game view when this is false; there is no game
     * view here.
     */
    public void setEnableVirtualButton(boolean value) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
