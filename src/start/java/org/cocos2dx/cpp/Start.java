package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as the Android host: the launcher first, then the two screens
 * that the game opens through AppActivity. For each screen it prints the activity that shows and
 * its views that have an id. The user allows the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AppActivity.class);
        AppActivity launcher = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        show(launcher);
        AppActivity.toFunnyFaceActivity();
        show(Robolectric.buildActivity(FaceActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get());
        AppActivity.toPhotoColoringActivity();
        show(Robolectric.buildActivity(PhotoColoringActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + " is showing, premium: " + AppActivity.getIsPremium());
        showViews(activity.findViewById(android.R.id.content));
    }

    private static void showViews(View view) {
        if (view.getId() > 0 && view.getId() != android.R.id.content) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
