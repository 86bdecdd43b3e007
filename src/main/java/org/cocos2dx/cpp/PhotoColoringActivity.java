/*
 * Lets a child take or pick a photo, turns it into a downsampled, EXIF-rotated bitmap for DrawView
 * to color, and saves the drawing as a PNG in the shared image collection. Camera, album and save
 * clicks first check permissions; if any are missing, photoAction records which one to resume,
 * askCameraStoragePermission asks, and onRequestPermissionsResult replays it once everything is
 * granted. The paint, brush-size, erase and more-colors handlers share currPaint, currBrushSize,
 * eraseMode and the two remembered brush sizes, so each handler must leave these consistent for
 * the next one. onCreate must read the brush sizes before initializeInterface runs. isPremium
 * gates the album, the extra colors and outline editing.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;

import bitasobhani.smartgamesforlittlekids.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.opencv.android.OpenCVLoader;

/**
 * Implements OnClickListener so the three size buttons, the erase button and the more-colors
 * button all go through one onClick that dispatches on view id.
 */
public class PhotoColoringActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Receives color, brush size, the loaded photo and the outline start and end flags; savePhoto
     * writes out its canvas bitmap.
     */
    private DrawView drawView;
    /**
     * From index 2 on, each child is expected to be a LinearLayout of ImageButton swatches whose
     * tags hold color strings; the first button of row 2 is the default black swatch.
     */
    private LinearLayout paintLayout;
    /**
     * currPaint is the swatch drawn with the pressed image and currBrushSize is the size button
     * drawn with selectionColor; handlers always repaint the old one before reassigning.
     */
    private ImageButton smallBrushBtn, mediumBrushBtn, largeBrushBtn, eraseBtn, currPaint, currBrushSize;
    private Button editOutlinesBtn;
    /**
     * Paint and erase keep separate remembered sizes, so switching modes restores whichever size
     * was last used in the mode being entered.
     */
    private float smallBrush, mediumBrush, largeBrush, lastPaintBrushSize, lastEraseBrushSize;
    /**
     * Size and erase buttons switch between these two backgrounds to show which one is selected.
     */
    private int selectionColor, viewBackgroundColor;
    /**
     * eraseMode decides which remembered size a size-button click updates.
     */
    private boolean eraseMode, isPremium;


    /**
     * Pending action to resume after a permission grant: 0 takes a photo, 1 picks one from the
     * album, 2 saves the drawing.
     */
    private int photoAction = 0;
    /**
     * Set by takePhoto before the camera launches, as its output target, or by the album picker
     * result; setSelectedPhoto decodes from it.
     */
    private Uri photoUri;
    /**
     * Assigned only below Android Q, where onPhotoTaken registers this file path in MediaStore.
     */
    private String photoPath;

    /**
     * Both launchers are registered in onCreate, since AndroidX requires registration before the
     * activity reaches the STARTED state.
     */
    private ActivityResultLauncher<Intent> selectPhotoActivityResultLauncher, takePhotoActivityResultLauncher;
    /**
     * onRequestPermissionsResult only reacts to results that carry this code.
     */
    private static final int CAMERA_STORAGE_PERMISSION_REQUEST_CODE = 125;

    /**
     * On Q and newer, inserts a MediaStore row under Pictures/folderName, writes the PNG to its
     * stream, then clears IS_PENDING. Older versions write the file into a folder at the external
     * storage root and register its path afterwards. The toast shows only when writing gets that
     * far; an IOException is just logged.
     */
    private void saveImage(Bitmap bitmap, String folderName) {
        OutputStream fos = null;
        ContentResolver resolver = getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The base values carry an image/jpeg type; the put below replaces it with image/png,
            // because ContentValues keeps one value per key.
            ContentValues contentValues = setImageContentValues();
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // While IS_PENDING is set the item stays hidden from other apps; the update after
            // writing clears it.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true);
            // insert can return null, and in that case nothing is written and no message appears.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri != null) {
                try {
                    fos = resolver.openOutputStream(imageUri);
                    // saveImageToStream also closes the stream.
                    saveImageToStream(bitmap, fos);
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
                    resolver.update(imageUri, contentValues, null, null);
                    Toast.makeText(this, "✓Done", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String imagesDir = Environment.getExternalStorageDirectory().toString() + File.separator + folderName;
            File dir = new File(imagesDir);
            // If the folder can't be created, the FileOutputStream constructor throws
            // FileNotFoundException, an IOException, which the catch below logs.
            if (!dir.exists()) dir.mkdirs();
            // The name is the current time in milliseconds, so each save gets its own file.
            String imgFileName = System.currentTimeMillis() + ".png";
            File image = new File(dir, imgFileName);
            try {
                fos = new FileOutputStream(image);
                saveImageToStream(bitmap, fos);
                if (image.getAbsolutePath() != null) {
                    ContentValues values = setImageContentValues();
                    // The DATA column points MediaStore at the file just written so it appears
                    // among the device's images.
                    values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Toast.makeText(this, "✓Done", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
}

    /**
     * A null stream, which openOutputStream may return, is skipped silently. PNG is lossless, so
     * the quality argument has no effect. The stream is closed here, so callers must not use it
     * again.
     */
    private void saveImageToStream(Bitmap bitmap, OutputStream fos) {
        if (fos != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // Runs once, when the class is loaded, before any instance exists; a failed OpenCV load is
        // only logged and the activity still starts.
        if (!OpenCVLoader.initDebug()){
            Log.d("heeey", "Unable to load OpenCV");
        } else{
            Log.d("heeey", "OpenCV loaded");
        }
    }

    private void savePhoto() {
        // DrawView gets its prepare call before its canvas bitmap is read and handed to saveImage.
        drawView.prepareSaveLastDrawing();
        saveImage(drawView.getCanvasBitmap(), "SmartGamesforLittleKids");
    }

    /**
     * Base values shared by saves and camera captures. DATE_ADDED is stored in seconds, so 1,500
     * ms becomes 1, while DATE_TAKEN keeps milliseconds and is added only on Q and newer.
     */
    private ContentValues setImageContentValues() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        return values;
    }

    /**
     * Asks for a permission set that depends on the SDK level: up to P, camera plus external read
     * and write; up to S_V2, camera plus external read; later, camera plus READ_MEDIA_IMAGES. When
     * the system says a rationale is due for any of them, an explanation dialog comes first and
     * its OK button makes the request. Closing that dialog any other way sends no request, and
     * photoAction stays as it was.
     */
    public void askCameraStoragePermission () {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // final because the dialog's anonymous OK listener captures the array.
            final String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                alert.setTitle("Camera and Storage Permissions Required");
                alert.setMessage("The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a coloring page. The storage permission is also required to save photos taken by camera or to save your drawings.\nThe data is not used for any other purposes and is not shared with anyone.");
                alert.setCancelable(true);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(PhotoColoringActivity.this, permissions, CAMERA_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                });
                alert.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, CAMERA_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            final String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                alert.setTitle("Camera and Storage Permissions Required");
                alert.setMessage("The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a coloring page.\nThe data is not used for any other purposes and is not shared with anyone.");
                alert.setCancelable(true);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(PhotoColoringActivity.this, permissions, CAMERA_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                });
                alert.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, CAMERA_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
        else {
            final String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES};
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                alert.setTitle("Camera and Storage Permissions Required");
                alert.setMessage("The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a coloring page.\nThe data is not used for any other purposes and is not shared with anyone.");
                alert.setCancelable(true);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(PhotoColoringActivity.this, permissions, CAMERA_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                });
                alert.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, CAMERA_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Uses only the photo's width against the current screen width. Example: a 4000 px wide photo
     * on a 1080 px screen gives 4000/1/2 = 2000 ≥ 1080, so the sample becomes 2; then 4000/2/2 =
     * 1000 < 1080 stops the loop, and the result is 2, decoding 2000 px wide. A photo narrower
     * than twice the screen width, or an outWidth of -1 from a failed bounds decode, keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int photoWidth = options.outWidth;
        int sampleSize = 1;
        // largest power of two that keeps the decoded width at least the screen width
        while((photoWidth / sampleSize) / 2 >= screenWidth){
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Up to P, write access is also required; later versions only need camera and read, where read
     * means the image media permission on Android 13 and up. Camera and album clicks use this
     * check; save uses it only up to P.
     */
    public boolean hasCameraStoragePermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!hasCameraPermission() || !hasStorageReadPermission() || !hasStorageWritePermission())
                return false;
            else return true;
        }
        else {
            if (!hasCameraPermission() || !hasStorageReadPermission()) return false;
            else return true;
        }
    }

    /**
     * Matches the tiers in askCameraStoragePermission: external read up to S_V2, READ_MEDIA_IMAGES
     * afterwards.
     */
    public boolean hasStorageReadPermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checked only on P and older, where saving to shared storage needs it.
     */
    public boolean hasStorageWritePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resets the palette to its starting state. Each swatch row from index 2 gets the unpressed
     * image and a click listener; any child that isn't a LinearLayout of ImageButtons would throw
     * ClassCastException, and rows 0 and 1 are left untouched. Black becomes the current color,
     * the small brush is selected, and erase will start at the large size. It reads smallBrush and
     * largeBrush, so onCreate must load them first.
     */
    public void initializeInterface() {
        eraseMode = false;
        for (int i = 2; i < paintLayout.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) paintLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ImageButton btnView = (ImageButton) row.getChildAt(j);
                btnView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPaintClicked(view);
                    }
                });
            }
        }
        // The same default swatch that setOutlineInterface and setPaintInterface select.
        currPaint = (ImageButton) ((LinearLayout) paintLayout.getChildAt(2)).getChildAt(0);
        viewBackgroundColor = 0xfff5f5f5;
        selectionColor = 0xffa0a0a0;
        currPaint.setBackgroundColor(0xff000000);
        // The tag holds the color string that setPaintColor later passes to DrawView, so this
        // swatch behaves like one picked by a click.
        currPaint.setTag("#ff000000");
        currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint_pressed, null));
        drawView.setColor("#ff000000");

        // Clears every size and erase highlight before the small button alone is marked below.
        smallBrushBtn.setBackgroundColor(viewBackgroundColor);
        mediumBrushBtn.setBackgroundColor(viewBackgroundColor);
        largeBrushBtn.setBackgroundColor(viewBackgroundColor);
        eraseBtn.setBackgroundColor(viewBackgroundColor);

        drawView.setBrushSize(smallBrush);
        lastPaintBrushSize = smallBrush;
        lastEraseBrushSize = largeBrush;
        currBrushSize = smallBrushBtn;
        currBrushSize.setBackgroundColor(selectionColor);
    }

    /**
     * Available only to premium users. Without permission, photoAction 1 makes a later grant open
     * the picker.
     */
    public void onAlbumButtonClick (View view) {
        if (isPremium) {
            if (hasCameraStoragePermission()) {
                selectPhoto();
            } else {
                photoAction = 1;
                askCameraStoragePermission();
            }
        }
        else showPremiumPurchaseAlert();
    }

    public void onBackButtonClick (View view) {
        finish();
    }

    /**
     * Not premium-gated. photoAction 0 makes a later grant launch the camera.
     */
    public void onCameraButtonClick (View view) {
        if (hasCameraStoragePermission()) {
            takePhoto();
        } else {
            photoAction = 0;
            askCameraStoragePermission();
        }
    }

    /**
     * Each size button sets the DrawView size, moves the highlight and stores the size for the
     * current mode. Example: in erase mode, tapping medium sets lastEraseBrushSize to medium while
     * lastPaintBrushSize keeps its value, and choosing a color later restores that paint size.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.brush_size1_btn) {
            drawView.setBrushSize(smallBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            v.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) v;
            if (eraseMode) lastEraseBrushSize = smallBrush;
            else lastPaintBrushSize = smallBrush;
        }
        else if (v.getId() == R.id.brush_size2_btn) {
            drawView.setBrushSize(mediumBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            v.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) v;
            if (eraseMode) lastEraseBrushSize = mediumBrush;
            else lastPaintBrushSize = mediumBrush;
        }
        else if (v.getId() == R.id.brush_size3_btn) {
            drawView.setBrushSize(largeBrush);
            currBrushSize.setBackgroundColor(viewBackgroundColor);
            v.setBackgroundColor(selectionColor);
            currBrushSize = (ImageButton) v;
            if (eraseMode) lastEraseBrushSize = largeBrush;
            else lastPaintBrushSize = largeBrush;
        }
        else if (v.getId() == R.id.erase_btn) {
            // Erasing paints opaque white. The current swatch loses its pressed image, but
            // currPaint still points at it, so the next color choice unpresses it again. The erase
            // highlight stays until setPaintColor clears it.
            eraseMode = true;
            eraseBtn.setBackgroundColor(selectionColor);
            currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
            drawView.setColor("#ffffffff");
            drawView.setBrushSize(lastEraseBrushSize);
            setBrushSizeView(lastEraseBrushSize);
        }
        else if (v.getId() == R.id.more_color_btn){
            if (isPremium) {
                final Dialog brushDialog = new Dialog(this);
                brushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                brushDialog.setCancelable(true);
                brushDialog.setContentView(R.layout.more_color);
                LinearLayout moreColors = brushDialog.findViewById(R.id.more_paint_colors);
                Button cancelBtn = brushDialog.findViewById(R.id.cancel_button);
                for (int i = 0; i < moreColors.getChildCount() - 1; i++) {
                    LinearLayout row = (LinearLayout) moreColors.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        Button btnView = (Button) row.getChildAt(j);
                        // Picking here leaves currPaint unchanged, so no palette swatch appears
                        // pressed while an extra color is in use; the mode goes back to paint with
                        // the remembered paint size.
                        btnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                eraseBtn.setBackgroundColor(viewBackgroundColor);
                                String color = view.getTag().toString();
                                drawView.setColor(color);
                                currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
                                eraseMode = false;
                                drawView.setBrushSize(lastPaintBrushSize);
                                setBrushSizeView(lastPaintBrushSize);
                                brushDialog.dismiss();
                            }
                        });
                    }
                }

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brushDialog.cancel();
                    }
                });

                brushDialog.show();
            }
            else showPremiumPurchaseAlert();
        }
    }

    /**
     * The order matters: views are looked up, premium or locked icons chosen, listeners attached
     * and brush sizes loaded before initializeInterface uses them, and both result launchers are
     * registered before the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_coloring_activity);

        // Read once, so a premium purchase made while this activity is open takes effect only when
        // it is created again.
        isPremium = AppActivity.getIsPremium();

        ImageButton backButton = findViewById(R.id.back_photo_button);
        Button cameraButton = findViewById(R.id.camera_btn);
        Button saveButton = findViewById(R.id.save_btn);
        drawView = findViewById(R.id.drawing);

        paintLayout = findViewById(R.id.paint_colors);
        smallBrushBtn = findViewById(R.id.brush_size1_btn);
        mediumBrushBtn = findViewById(R.id.brush_size2_btn);
        largeBrushBtn = findViewById(R.id.brush_size3_btn);
        eraseBtn = findViewById(R.id.erase_btn);
        ImageButton moreColorsBtn = findViewById(R.id.more_color_btn);
        Button galleryButton = findViewById(R.id.album_btn);
        editOutlinesBtn = findViewById(R.id.edit_outlines_btn);
        if (isPremium) {
            moreColorsBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.multicolors, null));
            galleryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.album_button, 0, 0, 0);
            editOutlinesBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_outline_button, 0, 0, 0);
        }
        else {
            moreColorsBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.multicolors_lock, null));
            galleryButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.album_button_lock, 0, 0, 0);
            editOutlinesBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_outline_button_lock, 0, 0, 0);}
        smallBrushBtn.setOnClickListener(this);
        mediumBrushBtn.setOnClickListener(this);
        largeBrushBtn.setOnClickListener(this);
        eraseBtn.setOnClickListener(this);
        moreColorsBtn.setOnClickListener(this);
        // Integer resources widened to float; setBrushSizeView compares against these same fields
        // with ==, so the matches are exact.
        smallBrush = getResources().getInteger(R.integer.small_size);
        mediumBrush = getResources().getInteger(R.integer.medium_size);
        largeBrush = getResources().getInteger(R.integer.large_size);

        // The button text doubles as state: onEditOutlinesButtonClick compares it to these exact
        // literals to decide which way to toggle.
        editOutlinesBtn.setText("Create\nOutline");
        initializeInterface();

        AppActivity.textToSpeech("Pick a photo!");

        // On success, onPhotoTaken loads the capture. On Q and newer a cancelled or failed capture
        // deletes the empty MediaStore row that takePhoto inserted beforehand.
        takePhotoActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) onPhotoTaken();
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && photoUri != null) getContentResolver().delete(photoUri, null, null);
            }
        });

        // A cancelled pick changes nothing; on success the chosen image's Uri replaces photoUri
        // and is loaded.
        selectPhotoActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent imageIntent = result.getData();
                    photoUri = imageIntent.getData();
                    setSelectedPhoto();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClick(view);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraButtonClick(view);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAlbumButtonClick(view);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveButtonClick(view);
            }
        });

        editOutlinesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditOutlinesButtonClick(view);
            }
        });
    }

    /**
     * Toggles outline drawing based on the button's text. Starting shows red "End" text, sets
     * DrawView's start flag and hides most swatches; ending restores the white "Create" text, sets
     * the end flag and shows the full palette. Both branches invalidate so DrawView redraws right
     * away.
     */
    public void onEditOutlinesButtonClick (View view) {
        if (isPremium) {
            if (editOutlinesBtn.getText().equals("Create\nOutline")) {
                editOutlinesBtn.setText("End\nOutline");
                editOutlinesBtn.setTextColor(Color.RED);
                drawView.setIsEditingOutlinesStart(true);
                setOutlineInterface();
                drawView.invalidate();
                AppActivity.textToSpeech("Draw then color!");
            } else if (editOutlinesBtn.getText().equals("End\nOutline")) {
                editOutlinesBtn.setText("Create\nOutline");
                editOutlinesBtn.setTextColor(Color.WHITE);
                drawView.setIsEditingOutlinesEnd(true);
                setPaintInterface();
                drawView.invalidate();
            }
        }
        else showPremiumPurchaseAlert();
    }

    public void onPaintClicked(View view) {
        setPaintColor(view);
    }

    /**
     * Below Q the camera wrote to a FileProvider file, so its path is registered in MediaStore
     * here; on Q and newer the row was created by takePhoto. In both cases the captured image is
     * then loaded from photoUri.
     */
    public void onPhotoTaken() {
        ContentResolver resolver = getContentResolver();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (photoPath != null) {
                ContentValues contentValues = setImageContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, photoPath);
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        }
        if (photoUri != null) {
            setSelectedPhoto();
        }
    }

    /**
     * Each required permission starts out as DENIED in the map and is then overwritten by the
     * actual results. A permission absent from the results, as with an interrupted request that
     * returns empty arrays, therefore counts as denied. The tiers match
     * askCameraStoragePermission, and a full grant resumes the action stored in photoAction.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_STORAGE_PERMISSION_REQUEST_CODE) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                    perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Lookups unbox safely because both keys were seeded above.
                    if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        showAnAlertDialog("No permission to access camera or storage",
                                "The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a coloring page.\nThe data is not used for any other purposes and is not shared with anyone. Please allow the app to access the camera and the storage in your system settings.");
                    } else {
                        if (photoAction == 0) takePhoto();
                        else if (photoAction == 1) selectPhoto();
                        else if (photoAction == 2) savePhoto();
                    }
                }
                else {
                    perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                    perms.put(android.Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_DENIED);
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || perms.get(android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        showAnAlertDialog("No permission to access camera or storage",
                                "The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a coloring page.\nThe data is not used for any other purposes and is not shared with anyone. Please allow the app to access the camera and the storage in your system settings.");
                    } else {
                        if (photoAction == 0) takePhoto();
                        else if (photoAction == 1) selectPhoto();
                        else if (photoAction == 2) savePhoto();
                    }
                }
            }
            else {
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showAnAlertDialog("No permission to access camera or storage",
                            "The camera access is required to take photo, and the storage access is required to pick photo, and then convert it to a coloring page. The storage permission is also required to save photos taken by camera or to save your drawings.\nThe data is not used for any other purposes and is not shared with anyone. Please allow the app to access the camera and the storage in your system settings.");
                } else {
                    if (photoAction == 0) takePhoto();
                    else if (photoAction == 1) selectPhoto();
                    else if (photoAction == 2) savePhoto();
                }
            }
        }
    }

    /**
     * Only P and older need permission to save, and then the full camera and storage set is
     * requested. Newer versions save through MediaStore, which needs no permission for the app's
     * own inserts.
     */
    public void onSaveButtonClick(View view) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !hasCameraStoragePermission()) {
            photoAction = 2;
            askCameraStoragePermission();
        }
        else savePhoto();
    }

    /**
     * ACTION_PICK restricted to image MIME types; the result arrives in
     * selectPhotoActivityResultLauncher.
     */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        selectPhotoActivityResultLauncher.launch(intent);
    }

    /**
     * Moves the highlight to the button whose size equals the given one; a size matching none of
     * the three falls back to the small button.
     */
    public void setBrushSizeView (float size) {
        ImageButton selectedBtn = smallBrushBtn;
        if (size == smallBrush) {
            selectedBtn = smallBrushBtn;
        }
        else if (size == mediumBrush) {
            selectedBtn = mediumBrushBtn;
        }
        else if (size == largeBrush) {
            selectedBtn = largeBrushBtn;
        }
        currBrushSize.setBackgroundColor(viewBackgroundColor);
        selectedBtn.setBackgroundColor(selectionColor);
        currBrushSize = selectedBtn;
    }

    /**
     * Enters outline mode. It first selects the default black swatch, which restores the
     * remembered paint size, then forces the small brush and stores it as the paint size. Finally
     * it hides every swatch in rows 1 and up except the first of rows 1 and 2. INVISIBLE keeps the
     * hidden buttons' space, so the layout does not shift.
     */
    public void setOutlineInterface() {
        setPaintColor(((LinearLayout) paintLayout.getChildAt(2)).getChildAt(0));
        drawView.setBrushSize(smallBrush);
        currBrushSize.setBackgroundColor(viewBackgroundColor);
        smallBrushBtn.setBackgroundColor(selectionColor);
        currBrushSize = smallBrushBtn;
        lastPaintBrushSize = smallBrush;

        for (int i = 1; i < paintLayout.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) paintLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (!(i == 1 && j == 0) && !(i == 2 && j == 0)) {
                    ImageButton btnView = (ImageButton) row.getChildAt(j);
                    btnView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The view must be an ImageButton whose tag is a color string. The previous swatch is
     * unpressed before currPaint moves to the new one, the erase highlight is cleared, and the
     * remembered paint size is restored along with its highlight.
     */
    public void setPaintColor(View view) {
        eraseBtn.setBackgroundColor(viewBackgroundColor);
        ImageButton current = (ImageButton) view;
        String color = view.getTag().toString();
        drawView.setColor(color);
        currPaint.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint, null));
        current.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.paint_pressed, null));
        currPaint = (ImageButton) view;
        eraseMode = false;
        drawView.setBrushSize(lastPaintBrushSize);
        setBrushSizeView(lastPaintBrushSize);

    }

    /**
     * Mirror of setOutlineInterface: same default color and small brush, but it makes the same
     * swatches visible again.
     */
    public void setPaintInterface() {
        setPaintColor(((LinearLayout) paintLayout.getChildAt(2)).getChildAt(0));
        drawView.setBrushSize(smallBrush);
        currBrushSize.setBackgroundColor(viewBackgroundColor);
        smallBrushBtn.setBackgroundColor(selectionColor);
        currBrushSize = smallBrushBtn;
        lastPaintBrushSize = smallBrush;

        for (int i = 1; i < paintLayout.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) paintLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (!(i == 1 && j == 0) && !(i == 2 && j == 0)) {
                    ImageButton btnView = (ImageButton) row.getChildAt(j);
                    btnView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The Uri is opened three times because each decode consumes its stream: once for the bounds,
     * once for the downsampled decode, once for EXIF. Only the 90, 180 and 270 orientations
     * rotate; any other value, or missing EXIF, leaves the angle at 0. Example: a 4000x3000 photo
     * sampled by 2 decodes at 2000x1500, and a 90-degree tag yields a 1500x2000 bitmap for
     * DrawView. Exceptions are logged; running out of memory shows a centered toast.
     */
    public void setSelectedPhoto() {
        InputStream imgStream = null;
        try {
            imgStream = getContentResolver().openInputStream(photoUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // read only the image bounds
            BitmapFactory.decodeStream(imgStream, null, options);
            imgStream.close();

            // open a new stream to decode the scaled bitmap
            imgStream = getContentResolver().openInputStream(photoUri);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = false;
            // Sizes the decode from the bounds read above rather than the screen alone.
            bitmapOptions.inSampleSize = calculateInSampleSize(options);
            Bitmap bitmap = BitmapFactory.decodeStream(imgStream, null, bitmapOptions);
            imgStream.close();

            ExifInterface ei = null;

            // open a new stream to read the EXIF orientation
            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(photoUri);
                if (inputStream != null) {
                    ei = new ExifInterface(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = 1;
            String orientString = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
            // A non-numeric tag would throw NumberFormatException, which the outer catch logs, and
            // no photo is loaded.
            if (orientString != null) orientation = Integer.parseInt(orientString);

            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

            if (bitmap != null) {
                Matrix matrix = new Matrix();
                // Rotating around the center, with filtering enabled in createBitmap below, lets
                // the result take the rotated dimensions.
                matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

                // A newly loaded photo resets the outline button text and the full palette, so
                // editing starts in paint mode.
                editOutlinesBtn.setText("Create\nOutline");
                setPaintInterface();

                // After the decode, bitmapOptions.outWidth and outHeight hold the downsampled
                // size, the same as the bitmap's own dimensions.
                drawView.setOriginalBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmapOptions.outWidth, bitmapOptions.outHeight, matrix, true));
                bitmap.recycle();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Out Of Memory!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Used for permission denials; the message tells the user to grant access in system settings.
     */
    public void showAnAlertDialog (String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setCancelable(true);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public void showPremiumPurchaseAlert() {
        Toast.makeText(this, "Unlock game in app menu.", Toast.LENGTH_LONG).show();
    }

    /**
     * On Q and newer, a MediaStore row in a Pictures subfolder is created first as the camera's
     * output; insert may return null. Older versions create a timestamped .jpeg in a folder at the
     * external storage root, keep its path for onPhotoTaken, and pass a FileProvider Uri whose
     * authority must match the app's declared provider. If that folder can't be created, the
     * method returns without launching or any message.
     */
    public void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri photoPathUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = setImageContentValues();
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/SmartGamesforLittleKids/");
            photoPathUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            File photoFile;
            String outputDirName = Environment.getExternalStorageDirectory().toString() +
                    "/SmartGamesforLittleKids/";
            File outputDir = new File(outputDirName);
            if (!outputDir.exists()) {
                if (!outputDir.mkdirs()) return;
            }

            photoFile = new File(outputDirName + Long.toString(System.currentTimeMillis()) + ".jpeg");
            photoPath = photoFile.getPath();
            photoPathUri = FileProvider.getUriForFile(this, "com.example.smartgamesforlittlekids.fileprovider", photoFile);
        }
        // photoUri is set before launching because the result callback and onPhotoTaken read it
        // back.
        photoUri = photoPathUri;
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app write access to the output Uri.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            takePhotoActivityResultLauncher.launch(takePhotoIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
