/*
 * Activity that shows the camera preview with a face overlay and a row of sticker buttons, each
 * tied to a face area (head, eyes, nose or mouth) by its position in two parallel lists. With
 * camera permission, onCreate builds the camera and face detector at once; otherwise the user is
 * asked and onRequestPermissionsResult builds them after a grant. onResume starts the preview and
 * onPause stops it. The detector's tracker factory builds a new FaceTracker each time it is
 * called, handing it the four current selections and keeping only the latest in mFaceTracker,
 * which button clicks and overlay taps then update. Items from the sixth on are covered by a lock
 * unless the premium flag is set.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bitasobhani.smartgamesforlittlekids.R;

import c1.j_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.ui.camera.CameraSourcePreview;
import org.cocos2dx.cpp.ui.camera.GraphicOverlay;

public final class FaceActivity extends AppCompatActivity {

    private static final String TAG = "FaceActivity";
    private static final int RC_HANDLE_GMS = 9001;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 255;
    /**
     * Parallel to nodeCategoriesArray: index i names a drawable and also serves as the sticker id
     * passed to FaceTracker, so both lists must keep the same length and order.
     */
    private final List<String> nodeNamesArray = new ArrayList<>(Arrays.asList("hat2", "glasses1", "dog_nose", "moustache", "ice_cream", "hat1", "hat3", "hat4", "hat5", "bow", "unicorn", "animal_horn", "rabbit_ear", "glasses2", "glasses3", "eye_left", "cat_nose", "pig_nose", "clown_nose", "lips", "tongue", "pacifier", "milk_bottle", "juice_glass", "lollipop", "donut", "cupcake", "burger", "pizza_slice", "birthday_cake"));
    /**
     * Face area for each entry of nodeNamesArray; onImageButtonClick routes a click by this value.
     */
    private final List<String> nodeCategoriesArray = new ArrayList<>(Arrays.asList("head", "eyes", "nose", "mouth", "mouth", "head", "head", "head", "head", "head", "head", "head", "head", "eyes", "eyes", "eyes", "nose", "nose", "nose", "mouth", "mouth", "mouth", "mouth", "mouth", "mouth", "mouth", "mouth", "mouth", "mouth", "mouth"));
    /**
     * Entries with an index below this are free: indexes 0 to 4 (hat2 to ice_cream) work without
     * premium, and index 5 onward gets a lock.
     */
    private final int freeNodeNum = 5;
    private boolean isPremium = false;
    private a2.a_2 mCameraSource = null;
    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    private LinearLayout funnyLL;
    /**
     * Read by createCameraSource and createFaceDetector; restored from saved state before they
     * run.
     */
    private boolean mIsFrontFacing = true;
    private FaceTracker mFaceTracker;
    /**
     * Current sticker index per face area, -1 meaning none; passed to each new FaceTracker so it
     * starts with the earlier picks.
     */
    private int headSelection = -1;
    private int eyesSelection = -1;
    private int noseSelection = -1;
    private int mouthSelection = -1;

    private void createCameraSource() {
        Log.d(TAG, "createCameraSource called.");

        Context context = getApplicationContext();
        b2.c_2 detector = createFaceDetector(context);

        // 1 selects the front camera, 0 the back camera
        int facing = 1;
        if (!mIsFrontFacing) {
            facing = 0;
        }

        // The builder receives the facing value chosen above; the result stays in mCameraSource
        // for startCameraSource and onDestroy.
        mCameraSource = new a2.a_2.a_3(context, detector).c(facing).e(320, 240).d(60.0f).b(true).a();
    }

    private b2.c_2 createFaceDetector(Context context) {
        Log.d(TAG, "createFaceDetector called.");

        // Options depend on mIsFrontFacing, so the facing must be settled before this call.
        b2.c_2 detector = new b2.c_2.a_2(context).c(1).b(1).g(true).e(0).f(mIsFrontFacing).d(mIsFrontFacing ? 0.35f : 0.15f).a();

        a2.e_2.b_2 trackerFactory = new a2.e_2.b_2() {
            @Override
            public a2.f_2 a(Object item) {
                return createTracker((b2.b_2) item);
            }

            // Each call replaces mFaceTracker, so clicks and taps reach only the newest tracker;
            // the face argument is not used.
            public a2.f_2 createTracker(b2.b_2 face) {
                mFaceTracker = new FaceTracker(mGraphicOverlay, context, headSelection, eyesSelection, noseSelection, mouthSelection);
                return mFaceTracker;
            }
        };

        // The factory is attached before the availability check, and the detector is returned
        // whether or not that check passes.
        detector.e(new a2.e_2.a_2(trackerFactory).a());

        if (!detector.b()) {
            Log.w(TAG, "Face detector dependencies are not yet available.");
            // registerReceiver with a null receiver returns the current sticky low-storage
            // broadcast, if any, without registering anything, so a non-null result means storage
            // is low.
            boolean hasLowStorage = registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null;
            if (hasLowStorage) {
                Log.w(TAG, "This app can’t download the face detector components it needs because this device has too little available storage.");
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                };

                // The dialog's only button closes the activity; without low storage the method
                // just logs and returns the detector.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name).setMessage("This app can’t download the face detector components it needs because this device has too little available storage.").setPositiveButton("Well, okay then.", listener).show();
            }
        }
        return detector;
    }

    private void startCameraSource() {
        Log.d(TAG, "startCameraSource called.");

        // A nonzero code shows the dialog built from it; the camera start below is still tried.
        int code = j_2.l().e(getApplicationContext());

        if (code != 0) {
            Dialog dlg = j_2.l().i(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        // Null when permission has not been granted yet or an earlier start failed; then no
        // preview starts.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // After c() the reference is dropped so later resumes skip the start.
                mCameraSource.c();
                mCameraSource = null;
            }
        }
    }

    public void addFunnyButtons() {
        // Builds one square cell per sticker and adds them to funnyLL in list order.
        for (int i = 0; i < nodeNamesArray.size(); i++) {
            RelativeLayout rl = new RelativeLayout(this);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Cell side is 20% of the screen height, e.g. 216 px on a 1080 px tall display.
            int height = (int) (dm.heightPixels * 0.2);
            rl.setLayoutParams(new RelativeLayout.LayoutParams(height, height));

            ImageButton ib = new ImageButton(this);
            ib.setBackgroundColor(0xFFBEBEBE);
            // Looks the drawable up by the sticker name, so each name needs a drawable resource of
            // the same name.
            int imageId = getResources().getIdentifier(nodeNamesArray.get(i), "drawable", this.getPackageName());
            ib.setImageResource(imageId);
            ib.setContentDescription(nodeNamesArray.get(i));
            ib.setAdjustViewBounds(true);
            ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The index is stored as a string tag and parsed back in onImageButtonClick.
            ib.setTag(String.valueOf(i));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ib.setLayoutParams(params);

            rl.addView(ib);

            // Locked cells stack a second button over the sticker; it takes the clicks, and the
            // sticker button gets no listener.
            if (!isPremium && i >= freeNodeNum) {
                ImageButton lockButton = new ImageButton(this);
                // 0xBEBEBE has alpha 0, so this background is fully transparent and the sticker
                // shows through.
                lockButton.setBackgroundColor(0xBEBEBE);
                lockButton.setImageResource(R.drawable.lock_button_gold);
                lockButton.setContentDescription("lock");
                // A quarter of the side as padding on each edge leaves the middle half for the
                // lock image, e.g. 54 px per edge of a 216 px cell.
                lockButton.setPadding(height / 4, height / 4, height / 4, height / 4);
                lockButton.setAdjustViewBounds(true);
                lockButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RelativeLayout.LayoutParams lockButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lockButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                lockButton.setLayoutParams(lockButtonParams);

                lockButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showPremiumPurchaseAlert();
                    }
                });
                rl.addView(lockButton);
            } else {
                ib.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onImageButtonClick(v);
                    }
                });
            }
            funnyLL.addView(rl);
        }
    }

    public void askCameraPermission() {
        final String[] permissions = {Manifest.permission.CAMERA};

        // Requests directly when no explanation is called for; otherwise explains first and
        // requests from the OK button, so both paths end in onRequestPermissionsResult with
        // CAMERA_PERMISSION_REQUEST_CODE.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Camera Permission Required");
            builder.setMessage("This app requires the access to camera to make funny faces. The data is not used for any other purposes and is not shared with anyone.");
            builder.setCancelable(true);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(FaceActivity.this, permissions, CAMERA_PERMISSION_REQUEST_CODE);
                }
            });
            builder.show();
        }
    }

    public boolean hasCameraPermission() {
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return rc == PackageManager.PERMISSION_GRANTED;
    }

    public void onBackButtonClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate called.");

        setContentView(R.layout.activity_face);

        // Premium state must be read before addFunnyButtons, which decides the locks from it.
        isPremium = AppActivity.getIsPremium();

        ImageButton backFaceButton = findViewById(R.id.back_face_button);

        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.faceOverlay);
        funnyLL = findViewById(R.id.funny_layout);

        // A tap on the overlay asks the current tracker which face area was hit and clears that
        // area's stored selection; hitTest must return a non-null string, since equals is called
        // on it.
        mGraphicOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mFaceTracker != null) {
                            String category = mFaceTracker.hitTest(x, y);
                            if (category.equals("head")) {
                                headSelection = -1;
                            } else if (category.equals("eyes")) {
                                eyesSelection = -1;
                            } else if (category.equals("nose")) {
                                noseSelection = -1;
                            } else if (category.equals("mouth")) {
                                mouthSelection = -1;
                            }
                        }
                        break;
                    // Move, up and cancel are consumed with no action; other actions return false.
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        addFunnyButtons();

        // Restored before the camera is built, since both camera and detector options use it.
        if (savedInstanceState != null) {
            mIsFrontFacing = savedInstanceState.getBoolean("IsFrontFacing");
        }

        // Without permission the camera is built later in onRequestPermissionsResult.
        if (hasCameraPermission()) {
            createCameraSource();
        } else {
            askCameraPermission();
        }

        backFaceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackButtonClick(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraSource != null) {
            mCameraSource.c();
        }
    }

    public void onImageButtonClick(View view) {
        // The tag holds the index set in addFunnyButtons; it selects both the category and the
        // sticker id.
        int i = Integer.parseInt(view.getTag().toString());
        String category = nodeCategoriesArray.get(i);
        if (category.equals("head")) {
            // Until a tracker exists a click is ignored and the selection is not stored.
            if (mFaceTracker != null) {
                headSelection = i;
                mFaceTracker.setHeadIndex(i);
            }
        } else if (category.equals("eyes")) {
            if (mFaceTracker != null) {
                eyesSelection = i;
                mFaceTracker.setEyesIndex(i);
            }
        } else if (category.equals("nose")) {
            if (mFaceTracker != null) {
                noseSelection = i;
                mFaceTracker.setNoseIndex(i);
            }
        } else if (category.equals("mouth")) {
            if (mFaceTracker != null) {
                mouthSelection = i;
                mFaceTracker.setMouthIndex(i);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Results are looked up by permission name rather than by array position.
            Map<String, Integer> perRes = new HashMap<>();
            perRes.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perRes.put(permissions[i], grantResults[i]);
            }
            if (perRes.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Only builds the source; starting is left to startCameraSource, which onResume
                // calls.
                createCameraSource();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("No permission to access camera");
                builder.setMessage("This app requires the access to camera to make funny faces. The data is not used for any other purposes and is not shared with anyone. Please allow the app to access the camera in your system settings.");
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Denial ends the activity once the dialog is confirmed.
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called.");
        // Starts the preview each time the activity comes back to the foreground; onPause stops
        // it.
        startCameraSource();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("IsFrontFacing", mIsFrontFacing);
    }

    public void showPremiumPurchaseAlert() {
        // Only informs the user; nothing here changes isPremium or unlocks items.
        Toast toast = Toast.makeText(this, "Unlock game in app menu.", Toast.LENGTH_LONG);
        toast.show();
    }
}
