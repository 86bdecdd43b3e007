/*
 * Stands in for the C++ game, which is not part of this project: AppActivity's native callbacks
 * to the game land here, and each call is recorded with its arguments. Registered in
 * robolectric.properties, so every run under Robolectric, tests and the start alike, has it.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    /** The game's callbacks, in the order they came, as "name arguments...". */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void cameraPermissionCallback(boolean permission) {
        calls.add("cameraPermissionCallback " + permission);
    }

    @Implementation
    protected static void cameraStoragePermissionCallback(boolean permission) {
        calls.add("cameraStoragePermissionCallback " + permission);
    }

    @Implementation
    protected static void microphonePermissionCallback(boolean permission) {
        calls.add("microphonePermissionCallback " + permission);
    }

    @Implementation
    protected static void photoCallback() {
        calls.add("photoCallback");
    }

    @Implementation
    protected static void recordCallback(float instantEnergy, float localEnergy) {
        calls.add("recordCallback " + instantEnergy + " " + localEnergy);
    }

    @Implementation
    protected static void stopRecordListener() {
        calls.add("stopRecordListener");
    }
}
