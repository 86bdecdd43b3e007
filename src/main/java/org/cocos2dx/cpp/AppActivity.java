/*
 * Connects the game engine to Android services through static entry points: it checks and requests
 * camera, storage and microphone permissions, takes or picks a photo, splits a saved image into
 * puzzle tiles, speaks text, measures microphone loudness, opens web pages and runs a one-time
 * purchase, reporting results through the native callback methods. A photo goes from takePhoto or
 * selectPhoto to onActivityResult and then to setSelectedPhoto. That method downscales it, saves
 * it as original_image.png in the engine's writable path and calls photoCallback; cropImage later
 * reads that file. Microphone buffers feed a running mean energy that a repeating handler task
 * samples every timerInterval seconds into a 21-slot window. Most state is static, so the static
 * helpers depend on onCreate having built the speech engine, recorder and billing client first.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import com.google.common.collect.ImmutableList;

import i0.g_2;
import i0.h_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Implements g_2 and i0.b_2 so the activity itself can be handed to the billing client builder and
 * to the acknowledge call as their listener.
 */
public class AppActivity extends Cocos2dxActivity implements g_2, i0.b_2 {
    /**
     * The single in-app product this activity sells; getProductId, getAvailableProducts and
     * handlePurchase all compare against this id.
     */
    private static final String PRODUCT_ID = "smartgamesforlittlekids_premium";
    /**
     * Filled by getAvailableProducts when the product query succeeds; until then it is empty, so
     * getProductPrice returns "" and doPurchase does nothing.
     */
    private static List<e_2> mProductDetailsList = new ArrayList<>();
    /**
     * Instance copy of the premium flag; getIsPremium ignores it and reads the stored preference
     * instead.
     */
    private boolean mIsPremium = false;
    /**
     * Preference file holding the "isPremium" boolean, shared by onCreate, setIsPremium and
     * getIsPremium.
     */
    private static final String PREF_NAME = "smartgamesforlittlekids_pref";
    private static com.android.billingclient.api.a_2 mBillingClient;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_SELECT_PHOTO = 2;
    /**
     * Set by takePhoto or by a picked image and read later in onActivityResult, so it must stay
     * static across the round trip to the camera or picker.
     */
    private static Uri photoUri;
    /**
     * Only set below Android Q, where onPhotoTaken uses it to register the captured file with the
     * media store.
     */
    private static String photoPath;
    private static TextToSpeech mTextToSpeech;
    private static RecordingThread mRecordingThread;
    /**
     * Number of samples behind instantEnergy, used to turn the mean back into a sum when the next
     * buffer arrives; runnableCode resets it to 0.
     */
    private static int dataLength = 0;
    private static float instantEnergy = 0.0f;
    /**
     * Sliding window of the last 21 instantaneous energies, newest at index 0, averaged into
     * localEnergyToSend.
     */
    private static float samplesEnergyArray[] = new float[21];
    private static float instantEnergyToSend = 0.0f;
    private static float localEnergyToSend = 0.0f;
    /**
     * Delay between energy reports in seconds; 0.16 gives a 160 ms tick.
     */
    private static float timerInterval = 0.16f;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * runnableCode runs on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Implemented in native code; receives whether the camera request was granted, from the 124
     * case of onRequestPermissionsResult.
     */
    public static native void cameraPermissionCallback(boolean permission);

    /**
     * Native receiver for the combined camera and storage result from the 125 case.
     */
    public static native void cameraStoragePermissionCallback(boolean permission);

    /**
     * Native receiver for the microphone result from the 9001 case.
     */
    public static native void microphonePermissionCallback(boolean permission);

    /**
     * Called after setSelectedPhoto has written original_image.png, so the native side can load
     * it.
     */
    public static native void photoCallback();

    /**
     * Receives the current and window-averaged energies, both already multiplied by 30.
     */
    public static native void recordCallback(float instantEnergy, float localEnergy);

    /**
     * Called at the end of stopRecording after the periodic task has been removed.
     */
    public static native void stopRecordListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before super.onCreate so the base activity sees the setting while it
        // builds its view.
        setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // A second instance that is not the task root returns here without building the speech
        // engine, recorder or billing client, so the static fields keep whatever values they had
        // before.
        if (!isTaskRoot()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            // Lets the content extend into the display cutout area on Android P and later.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Loads the last stored premium flag before billing can confirm or change it.
        mIsPremium = prefs.getBoolean("isPremium", false);

        //setup text to speech service
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language, pitch and speed are applied only after a successful init; a failed
                // engine keeps its defaults.
                if (status != TextToSpeech.ERROR) {
                    mTextToSpeech.setLanguage(Locale.US);
                    mTextToSpeech.setPitch(2.0f);
                    mTextToSpeech.setSpeechRate(0.25f);
                }
            }
        });

        // The lambda keeps a running mean of normalized squared samples: it multiplies the old
        // mean by its sample count to get the sum back, adds each new sample squared over 32767
        // squared, and divides by the new count. Example: a mean of 0.01 over 100 samples plus 100
        // samples of 16384 (about 0.25 each) gives (1 + 25) / 200 = 0.13.
        mRecordingThread = new RecordingThread((short[] data) -> {
            instantEnergy = instantEnergy * dataLength;
            for (short anInt : data) {
                // Calculate the average energy value
                instantEnergy += ((float) anInt * (float) anInt) / (32767.0f * 32767.0f);
            }
            instantEnergy
                    = instantEnergy / ((float) (dataLength + data.length));
            dataLength = dataLength + data.length;
            // Publishes the latest mean for runnableCode, which reads this copy rather than the
            // accumulator.
            instantEnergyToSend = instantEnergy;
        });
        setupBillingClient();
    }

    /**
     * Builds the billing client with this activity passed to c, then calls g with a listener. When
     * that listener's b receives a result whose b() is 0, it loads product details, clears the
     * premium flag, and then queries existing purchases. The flag is cleared before the query is
     * issued so that only a purchase found by queryPurchases sets it back to true.
     */
    private void setupBillingClient() {
        mBillingClient = com.android.billingclient.api.a_2.d(this)
                .b()
                .c(this)
                .a();
        mBillingClient.g(new i0.d_2() {
            @Override
            public void a() {
            }

            @Override
            public void b(d_2 billingResult) {
                if (billingResult.b() == 0) {
                    getAvailableProducts();
                    setIsPremium(false);
                    queryPurchases();
                }
            }
        });
    }

    /**
     * Runs only when mBillingClient.b() returns true. It asks for details of the one "inapp"
     * product PRODUCT_ID and, on a result code of 0, replaces mProductDetailsList with the
     * returned list; any other result keeps the previous list.
     */
    private void getAvailableProducts() {
        if (mBillingClient.b()) {
            ImmutableList<f_2.b_2> productList = ImmutableList.of(
                    f_2.b_2.a().b(PRODUCT_ID)
                            .c("inapp")
                            .a());
            f_2 queryProductDetailsParams =
                    f_2.a()
                            .b(productList)
                            .a();
            mBillingClient.e(queryProductDetailsParams, new i0.e_2() {
                @Override
                public void a(d_2 billingResult, List<e_2> list) {
                    if (billingResult.b() == 0) {
                        mProductDetailsList = list;
                    }
                }
            });
        }
    }

    /**
     * Queries "inapp" purchases and sends each one to handlePurchase when the result code is 0; on
     * any other code nothing changes.
     */
    private void queryPurchases() {
        mBillingClient.f(
                h_2.a()
                        .b("inapp")
                        .a(),
                new i0.f_2() {
                    @Override
                    public void a(d_2 billingResult,
                                  List<Purchase> list) {
                        if (billingResult.b() == 0) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                });
    }

    /**
     * Doubles the sample size while half the width at the current sample size still reaches the
     * screen width, so the result is a power of two and the decoded width stays near or above the
     * screen width. Example: screen 1080, image 4000: 4000/1/2 = 2000 ≥ 1080 gives 2, then
     * 4000/2/2 = 1000 < 1080 stops, so the image decodes at 2000 px wide. An image narrower than
     * twice the screen returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;
        while (imageWidth / inSampleSize / 2 >= screenWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads purchases each time the activity comes back to the foreground, but only once
        // the client exists and its b() is true.
        if (mBillingClient != null && mBillingClient.b()) {
            queryPurchases();
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(d_2 billingResult) {
        // A result code of 0 only logs; other results are ignored, and handlePurchase may
        // acknowledge again on a later query.
        if (billingResult.b() == 0) {
            Log.d("Hurraaaay", "Purchase acknowledged!");
        }
    }

    @Override
    public void onPause() {
        // Stops speech and microphone capture when the activity leaves the foreground; the speech
        // engine itself is released only in onDestroy.
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }

        if (mRecordingThread != null) {
            mRecordingThread.stopRecording();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Updates both the field and the preference; commit writes synchronously, so getIsPremium sees
     * the new value as soon as this returns.
     */
    public void setIsPremium(boolean value) {
        mIsPremium = value;
        SharedPreferences prefs = Cocos2dxHelper.getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isPremium", mIsPremium);
        editor.commit();
    }

    /**
     * Reads the stored preference through the engine's current activity, so a static caller gets
     * the persisted value without needing an instance.
     */
    public static boolean getIsPremium() {
        SharedPreferences prefs = Cocos2dxHelper.getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean isPrem = prefs.getBoolean("isPremium", false);
        return isPrem;
    }

    /**
     * There is one product, so every index maps to PRODUCT_ID.
     */
    public static String getProductId(int index) {
        return PRODUCT_ID;
    }

    /**
     * Takes the first entry's a().a() from the product details; before details load it returns an
     * empty string.
     */
    public static String getProductPrice() {
        String productPrice = "";
        if (mProductDetailsList.size() > 0) {
            productPrice = mProductDetailsList.get(0).a().a();
        }
        return productPrice;
    }

    /**
     * Splits original_image.png into two rows of tilesCount / 2 tiles each, numbered left to right
     * along the top row and then the bottom row. Example: 8 tiles of an 800×600 image give 200×300
     * pieces; piece_image0 to piece_image3 start at x = 0, 200, 400, 600 with y = 0, and
     * piece_image4 to piece_image7 repeat those x values with y = 300. tilesCount / 2 is integer
     * division.
     */
    public static void cropImage(int tilesCount) {
        Bitmap original_image = BitmapFactory.decodeFile(Cocos2dxHelper.getCocos2dxWritablePath() + "/original_image.png");
        float width = original_image.getWidth();
        float height = original_image.getHeight();

        float pieceWidth = width / (tilesCount / 2);
        float pieceHeight = height / 2.0f;

        for (int i = 0; i < tilesCount / 2; i++) {
            Bitmap bitmapPiece = Bitmap.createBitmap(original_image, (int) (pieceWidth * i), 0, (int) pieceWidth, (int) pieceHeight);
            saveToInternalStorage(bitmapPiece, "piece_image" + String.valueOf(i));
        }
        for (int i = tilesCount / 2; i < tilesCount; i++) {
            Bitmap bitmapPiece = Bitmap.createBitmap(original_image, (int) (pieceWidth * (i - tilesCount / 2)), (int) pieceHeight, (int) pieceWidth, (int) pieceHeight);
            saveToInternalStorage(bitmapPiece, "piece_image" + String.valueOf(i));
        }
        // Each piece is recycled inside saveToInternalStorage, so only the source bitmap is left
        // to free here.
        original_image.recycle();
    }

    /**
     * Writes the bitmap as name.png in the engine's writable path, replacing any existing file,
     * and then recycles it, so callers must not draw the bitmap afterwards. PNG is lossless, so
     * the quality value of 100 has no effect. Errors are only printed.
     */
    public static void saveToInternalStorage(Bitmap bitmapImage, String name) {
        File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/" + name + ".png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, false);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmapImage.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static boolean hasCameraStoragePermission() {
        // Up to Android P this needs camera, read and write; later versions need camera and read,
        // where hasStorageReadPermission itself switches to READ_MEDIA_IMAGES above S_V2. This
        // matches the permission lists in askCameraStoragePermission.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? ((hasCameraPermission()) && (hasStorageReadPermission() && (hasStorageWritePermission()))) :
                (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ? (hasCameraPermission()) && (hasStorageReadPermission()) : (hasCameraPermission()) && hasStorageReadPermission());
    }

    @Keep
    public static boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Keep
    public static boolean hasMicrophonePermission() {
        return ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Up to S_V2 the image read right is READ_EXTERNAL_STORAGE; later versions check
     * READ_MEDIA_IMAGES instead.
     */
    public static boolean hasStorageReadPermission() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ?
                ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED :
                ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStorageWritePermission() {
        return ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the system says an explanation should be shown, a dialog is built on the UI thread and
     * the request is sent only when OK is pressed; dismissing the dialog sends no request, so
     * cameraPermissionCallback is not called. Otherwise the request goes out at once. Code 124
     * must match the case in onRequestPermissionsResult.
     */
    @Keep
    public static void askCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        boolean shouldRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.CAMERA);
        if (shouldRequestPermission) {
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("Camera Permission Required");
                    builder.setMessage("This app requires the access to camera to take photo and convert it to a puzzle or a coloring page, or to make funny faces. The data is not used for any other purposes and is not shared with anyone.");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "OK",
                            (dialog, id) -> {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 124);
                            });
                    builder.show();
                }
            });
        } else {
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 124);
        }
    }

    /**
     * Requests a different set per Android level: camera, read and write up to P; camera and read
     * up to S_V2; camera and READ_MEDIA_IMAGES after that. Each tier shows the explanation dialog
     * if any of its permissions needs one, and all tiers use code 125.
     */
    @Keep
    public static void askCameraStoragePermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            final String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            boolean shouldRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (shouldRequestPermission) {
                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("Camera and Storage Permissions Required");
                        builder.setMessage("The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a puzzle.\nThe data is not used for any other purposes and is not shared with anyone.");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "OK",
                                (dialog, id) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 125);
                                });
                        builder.show();
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 125);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            final String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            boolean shouldRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

            if (shouldRequestPermission) {
                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                        builder.setTitle("Camera and Storage Permissions Required");
                        builder.setMessage("The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a puzzle. The data is not used for any other purposes and is not shared with anyone.");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "OK",
                                (dialog, id) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 125);
                                });
                        builder.show();
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 125);
            }
        } else {
            final String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
            };
            boolean shouldRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.READ_MEDIA_IMAGES);

            if (shouldRequestPermission) {
                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                        builder.setTitle("Camera and Storage Permissions Required");
                        builder.setMessage("The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a puzzle.\nThe data is not used for any other purposes and is not shared with anyone.");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "OK",
                                (dialog, id) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 125);
                                });
                        builder.show();
                    }
                });
            } else {
                ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 125);
            }
        }
    }

    /**
     * Same flow as askCameraPermission for RECORD_AUDIO, with request code 9001.
     */
    @Keep
    public static void askMicrophonePermission() {
        final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        boolean shouldRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), Manifest.permission.RECORD_AUDIO);
        if (shouldRequestPermission) {
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("Microphone Permission Required");
                    builder.setMessage("This app requires the access to microphone to make characters move with your song tempo. The data is not used for any other purposes and is not shared with anyone.");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "OK",
                            (dialog, id) -> {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 9001);
                            });
                    builder.show();
                }
            });
        } else {
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, 9001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each case first marks the needed permissions as denied and then overlays the actual
        // results. An empty or partial result array therefore reports false instead of leaving a
        // missing key, whose null would fail when unboxed in the comparison.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case 124:
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionCallback(true);
                } else {
                    cameraPermissionCallback(false);
                }
                break;
            case 125:
                // The SDK tiers here must match those in askCameraStoragePermission, or a granted
                // set could be judged incomplete.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        cameraStoragePermissionCallback(true);
                    } else {
                        cameraStoragePermissionCallback(false);
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        cameraStoragePermissionCallback(true);
                    } else {
                        cameraStoragePermissionCallback(false);
                    }
                } else {
                    perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                    perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_DENIED);
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                        cameraStoragePermissionCallback(true);
                    } else {
                        cameraStoragePermissionCallback(false);
                    }
                }
                break;
            case 9001:
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    microphonePermissionCallback(true);
                } else {
                    microphonePermissionCallback(false);
                }
                break;
        }
    }

    /**
     * From Android Q a new media store row is created under Pictures and the camera writes into
     * it. Earlier versions create the folder on external storage and name the file after the
     * current time in milliseconds, returning early if the folder cannot be made. That path is
     * turned into a content URI through FileProvider, whose authority must match a provider
     * declared by the app or getUriForFile throws.
     */
    @Keep
    public static void takePhoto() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = Cocos2dxHelper.getActivity().getContentResolver();
            ContentValues contentValues = setImageContentValues();
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/SmartGamesforLittleKids/");
            photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            String initialPath = Environment.getExternalStorageDirectory().toString() + "/SmartGamesforLittleKids/";
            File storageDir = new File(initialPath);
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return;
                }
            }
            long photoId = System.currentTimeMillis();
            photoPath = initialPath + Long.toString(photoId) + ".jpeg";
            File photoFile = new File(photoPath);
            photoUri =
                    FileProvider.getUriForFile(
                            Cocos2dxHelper.getActivity(),
                            "com.example.smartgamesforlittlekids.fileprovider",
                            photoFile);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write to photoUri, which belongs to this app.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            Cocos2dxHelper.getActivity().startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the purchase flow for the first loaded product whose b() equals productId. If
     * details have not loaded or nothing matches, no flow starts and no callback follows.
     */
    public static void doPurchase(String productId) {
        for (e_2 productDetails : mProductDetailsList) {
            if (productId.equals(productDetails.b())) {
                ImmutableList<com.android.billingclient.api.c_2.b_2> productDetailsParamsList = ImmutableList.of(
                        com.android.billingclient.api.c_2.b_2.a()
                                .b(productDetails)
                                .a()
                );
                com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a()
                        .b(productDetailsParamsList)
                        .a();
                mBillingClient.c(Cocos2dxHelper.getActivity(), billingFlowParams);
                break;
            }
        }
    }

    public void doUnlockGame() {
        setIsPremium(true);
    }

    /**
     * Unlocks only when the state is 1 and the purchase's first product id is PRODUCT_ID. Whenever
     * purchase.f() is false it builds params from purchase.d() and passes them to mBillingClient.a
     * with this activity as the i0.b_2 listener, which is what onAcknowledgePurchaseResponse
     * implements.
     */
    void handlePurchase(Purchase purchase) {
        // 1 is the purchased state
        if (purchase.c() == 1) {
            if (PRODUCT_ID.equals(purchase.b().get(0))) {
                doUnlockGame();
            }
            if (!purchase.f()) {
                i0.a_2 acknowledgePurchaseParams =
                        i0.a_2.b()
                                .b(purchase.d())
                                .a();
                mBillingClient.a(acknowledgePurchaseParams, this);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(d_2 billingResult, List<Purchase> purchases) {
        // A null purchase list or a non-zero result code leaves the premium state unchanged.
        if (billingResult.b() == 0
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Builds fresh values despite the name. DATE_ADDED is in seconds while DATE_TAKEN is in
     * milliseconds, and DATE_TAKEN is set only from Android Q.
     */
    private static ContentValues setImageContentValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        return values;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful capture and a successful pick both end in setSelectedPhoto. The third
        // branch is reached only when a capture did not succeed on Q or later, and it deletes the
        // row that takePhoto inserted.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            onPhotoTaken();
        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            photoUri = data.getData();
            setSelectedPhoto();
        } else if (requestCode == REQUEST_TAKE_PHOTO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && photoUri != null) {
            Cocos2dxHelper.getActivity().getContentResolver().delete(photoUri, null, null);
        }
    }

    public void onPhotoTaken() {
        ContentResolver contentResolver = Cocos2dxHelper.getActivity().getContentResolver();
        // Below Android Q the photo was written straight to a file, so it is registered with the
        // media store by path through the DATA column to make it visible there.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && photoPath != null) {
            ContentValues values = setImageContentValues();
            values.put(MediaStore.Images.Media.DATA, photoPath);
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (photoUri != null) {
            setSelectedPhoto();
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds into options, and the second decodes
     * with the sample size from calculateInSampleSize. The stream is reopened because the first
     * pass consumed it. The bitmap is saved as original_image.png before photoCallback runs so the
     * file is ready for the native side. A null bitmap, an exception or an OutOfMemoryError means
     * no callback is made.
     */
    public void setSelectedPhoto() {
        try {
            InputStream imageStream = Cocos2dxHelper.getActivity().getContentResolver().openInputStream(photoUri);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            imageStream = Cocos2dxHelper.getActivity().getContentResolver().openInputStream(photoUri); // return stream at 0 index position
            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inJustDecodeBounds = false;
            options2.inSampleSize = calculateInSampleSize(options);
            Bitmap img = BitmapFactory.decodeStream(imageStream, null, options2);
            imageStream.close();
            if (img != null) {
                saveToInternalStorage(img, "original_image");
                photoCallback();
                img.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError err) {
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; the OK button only closes the
     * dialog.
     */
    public static void showAnAlertDialog(final String title, final String message) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxHelper.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "OK",
                        (dialog, id) -> {
                            dialog.dismiss();
                        });
                builder.show();
            }
        });
    }

    public static void openPolicyURL() {
        Uri uri = Uri.parse("http://apps.example/PolicyFiles/policy_smart_games_for_little_kids.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Exceptions such as having no app that can handle the link are printed rather than
        // thrown.
        try {
            Cocos2dxHelper.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openRateAppURL() {
        // Builds the store page link from this app's package name.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + Cocos2dxHelper.getActivity().getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            Cocos2dxHelper.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static void selectPhoto() {
        // The picked image comes back in onActivityResult under REQUEST_SELECT_PHOTO.
        Intent photoIntent = new Intent(Intent.ACTION_PICK);
        photoIntent.setType("image/*");
        Cocos2dxHelper.getActivity().startActivityForResult(photoIntent, REQUEST_SELECT_PHOTO);
    }

    @Keep
    public static void startRecording() {
        // Clears the window so the first averages of a new session do not include energy from the
        // previous one.
        for (int i = 0; i < samplesEnergyArray.length; i++) {
            samplesEnergyArray[i] = 0.0f;
        }
        mRecordingThread.startRecording();
        // Posts the first tick at once; runnableCode then reschedules itself.
        handler.post(runnableCode);
    }

    public static void stopRecording() {
        // Removes the pending tick before stopping the recorder, so no further recordCallback is
        // scheduled after stopRecordListener.
        handler.removeCallbacks(runnableCode);
        if (mRecordingThread != null) {
            mRecordingThread.stopRecording();
        }
        stopRecordListener();
    }

    /**
     * Each tick shifts the window right by one slot, stores the latest energy at index 0, averages
     * all 21 slots (empty slots count as zero), sends both values scaled by 30, resets the
     * accumulator so the next tick covers only new buffers, and reposts itself after
     * timerInterval. Example: with a first energy of 0.021 and an empty window, the average is
     * 0.001, so it sends 0.63 and 0.03.
     */
    private static Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            System.arraycopy(samplesEnergyArray, 0, samplesEnergyArray, 1, samplesEnergyArray.length - 1);
            samplesEnergyArray[0] = instantEnergyToSend;

            float sum = 0;
            for (float num : samplesEnergyArray) {
                sum += num;
            }
            localEnergyToSend = sum / (samplesEnergyArray.length);
            recordCallback(instantEnergyToSend * 30.0f, localEnergyToSend * 30.0f);

            instantEnergy = 0.0f;
            dataLength = 0;
            handler.postDelayed(this, (long) (timerInterval * 1000.0f));
        }
    };

    /**
     * The interval is in seconds and takes effect at the next reschedule.
     */
    public static void setTimerInterval(float interval) {
        timerInterval = interval;
    }

    public static void textToSpeech(String value) {
        String utteranceId = "" + Cocos2dxHelper.getActivity().hashCode();
        // QUEUE_FLUSH drops any speech in progress or queued. The utterance id comes from the
        // activity's hash code, so every call from the same activity uses the same id.
        mTextToSpeech.speak(value, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public static void stopTextToSpeech() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
    }

    /**
     * Opens PhotoColoringActivity on top of the game activity.
     */
    public static void toPhotoColoringActivity() {
        Intent photoIntent = new Intent(Cocos2dxHelper.getActivity(), PhotoColoringActivity.class);
        Cocos2dxHelper.getActivity().startActivity(photoIntent);
    }

    /**
     * Opens FaceActivity on top of the game activity.
     */
    public static void toFunnyFaceActivity() {
        Intent photoIntent = new Intent(Cocos2dxHelper.getActivity(), FaceActivity.class);
        Cocos2dxHelper.getActivity().startActivity(photoIntent);
    }
}
