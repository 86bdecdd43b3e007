/*
 * Drives the photo colouring screen under Robolectric, opening it through the launcher AppActivity
 * the way the game does, after a reported premium purchase when a test needs one. Tests act as the
 * user with clicks and made-up touch strokes. They also act as the camera, the gallery picker and
 * the permission screen by answering the intents the screen starts. Results are checked by
 * rendering the DrawView into a bitmap and reading pixels. setUp builds a fresh launcher for each
 * test, and each open() replaces screen and drawing with a newly started screen.
 */
package org.cocos2dx.cpp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;
import androidx.exifinterface.media.ExifInterface;

import bitasobhani.smartgamesforlittlekids.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Canvas drawing and Bitmap pixels real, so frame() and getPixel see
 * the colours the screen actually paints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoColoringActivityTest {
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * This is the colour that palette button row 2, index 1 paints, as the stroke tests check.
     */
    private static final int RED = 0xFFF44336;

    private AppActivity app;
    private PhotoColoringActivity screen;
    private DrawView drawing;

    @Before
    public void setUp() {
        // Launch.launcher also clears the native callbacks that ShadowAppActivity records, so no
        // test sees another's calls.
        app = Launch.launcher();
    }

    /**
     * With premium set, a purchased premium product (state 1) is reported before the screen
     * starts, so the screen opens unlocked; Launch.open asserts that the launcher's last started
     * intent targets PhotoColoringActivity.
     */
    private void open(boolean premium) {
        if (premium) {
            Launch.purchase(app, Launch.PREMIUM, 1);
        }
        AppActivity.toPhotoColoringActivity();
        screen = Launch.open(app, PhotoColoringActivity.class).get();
        drawing = screen.findViewById(R.id.drawing);
        frame();
    }

    private void grantCameraAndPhotos() {
        // Both grants go to the application, so the camera and album buttons act at once instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_MEDIA_IMAGES);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** The label contrasts at least 3:1 with its button. */
    private static void assertReadable(Button button) {
        // The cast requires a plain colour background; any other drawable fails the test with a
        // ClassCastException.
        int background = ((ColorDrawable) button.getBackground()).getColor();
        // calculateContrast gives the WCAG ratio, from 1 for equal colours to 21 for black on
        // white.
        assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), background) >= 3);
    }

    /** The palette's button j of row i. */
    private View paint(int row, int j) {
        // Rows and buttons are zero-based child indexes; an index past the end gives null and then
        // a NullPointerException.
        return ((LinearLayout) ((LinearLayout) screen.findViewById(R.id.paint_colors)).getChildAt(row)).getChildAt(j);
    }

    /** What the screen shows of the drawing now. */
    private Bitmap frame() {
        // The bitmap matches the view's size, so the drawing must be laid out; createBitmap throws
        // if either side is 0.
        Bitmap frame = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(frame));
        return frame;
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        // The three events share one timestamp and meta state 0, making a down, a single move to
        // the midpoint, and an up; for stroke(20, 30, 300, 30) the move lands at (160, 30), which
        // is why column 160 is sampled.
        long now = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** How many pixels of the colour the column x holds. */
    private static int thickness(Bitmap frame, int x, int color) {
        int count = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            // Only exact colour matches count, alpha included, so anti-aliased edge pixels are
            // left out and callers accept a small range.
            count += frame.getPixel(x, y) == color ? 1 : 0;
        }
        return count;
    }

    /** A photo, white with its left half black. */
    private static Bitmap halfBlack(int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // i % width is the pixel's column; for width 200, columns 0 to 99 are black and 100 to
            // 199 white.
            pixels[i] = i % width < width / 2 ? BLACK : WHITE;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Plays the camera app: the photo is written to the Uri that the screen handed it. */
    private void takePhoto(byte[] photo) {
        click(R.id.camera_btn);
        // The capture intent must carry EXTRA_OUTPUT; after the supplier is registered, reading
        // that Uri returns the given bytes, as if the camera had written them.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(photo));
        // RESULT_OK with no data intent is how a camera reports a photo written to EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void photoFromTheCameraBecomesAnOutlinePage() {
        open(false);
        grantCameraAndPhotos();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        halfBlack(200, 100).compress(Bitmap.CompressFormat.PNG, 100, photo);
        takePhoto(photo.toByteArray());
        Bitmap page = frame();
        // the photo is fitted to the drawing and centred: its left half black, the rest white
        int width = Math.min(drawing.getWidth(), 2 * drawing.getHeight());
        int middle = drawing.getHeight() / 2;
        assertEquals(BLACK, page.getPixel(drawing.getWidth() / 2 - width / 4, middle));
        assertEquals(WHITE, page.getPixel(drawing.getWidth() / 2 + width / 4, middle));
        assertEquals(WHITE, page.getPixel(drawing.getWidth() / 2, 2));
    }

    @Test
    public void exifRotationTurnsThePhoto() throws Exception {
        open(false);
        grantCameraAndPhotos();
        File jpeg = new File(screen.getCacheDir(), "photo.jpg");
        // The JPEG is written to the cache first, because ExifInterface edits the orientation tag
        // in a file.
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            halfBlack(200, 100).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        takePhoto(Files.readAllBytes(jpeg.toPath()));
        Bitmap page = frame();
        // turned a quarter clockwise, the black left half is on top
        int middle = drawing.getWidth() / 2;
        assertEquals(BLACK, page.getPixel(middle, drawing.getHeight() / 4));
        assertEquals(WHITE, page.getPixel(middle, drawing.getHeight() * 3 / 4));
    }

    @Test
    public void fingerPaintsInTheChosenColourAndSizeAndTheEraserPaintsWhite() {
        open(false);
        paint(2, 1).performClick();
        stroke(20, 30, 300, 30);
        int small = thickness(frame(), 160, RED);
        // The default brush leaves 8 to 10 exact red pixels in column 160.
        assertTrue("small " + small, small >= 8 && small <= 10);
        click(R.id.brush_size3_btn);
        stroke(20, 100, 300, 100);
        // The first line still crosses column 160, so its pixels are taken off to leave the second
        // stroke's thickness.
        int large = thickness(frame(), 160, RED) - small;
        assertTrue("large " + large, large >= 28 && large <= 30);
        click(R.id.erase_btn);
        // The eraser retraces the first line; afterwards, only the large line's red is left in the
        // column.
        stroke(20, 30, 300, 30);
        Bitmap page = frame();
        assertEquals(WHITE, page.getPixel(160, 30));
        assertEquals(large, thickness(page, 160, RED));
    }

    @Test
    public void moreColoursNeedPremium() {
        open(false);
        click(R.id.more_color_btn);
        assertEquals("Unlock game in app menu.", ShadowToast.getTextOfLatestToast());
        // Without premium, only the toast appears and no colour dialog opens.
        assertNull(ShadowDialog.getLatestDialog());

        // A second open starts a new screen and replaces screen and drawing, now with premium
        // reported.
        open(true);
        click(R.id.more_color_btn);
        Dialog colours = ShadowDialog.getLatestDialog();
        LinearLayout rows = colours.findViewById(R.id.more_paint_colors);
        ((LinearLayout) rows.getChildAt(1)).getChildAt(0).performClick();
        // Picking a colour closes the dialog, and the next stroke paints that colour.
        assertFalse(colours.isShowing());
        stroke(20, 40, 300, 40);
        assertEquals(0xFF006064, frame().getPixel(160, 40));
    }

    @Test
    public void albumNeedsPremiumAndItsPhotoBecomesAPage() {
        open(false);
        grantCameraAndPhotos();
        click(R.id.album_btn);
        assertEquals("Unlock game in app menu.", ShadowToast.getTextOfLatestToast());
        // The locked album button starts no picker at all.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        open(true);
        click(R.id.album_btn);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        byte[] photo = AppActivityTest.png(100, 100, AppActivityTest.filled(10000, BLACK));
        // The shadow resolver serves the registered bytes for this content Uri, just as the
        // picker's data Uri would be read.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(BLACK, frame().getPixel(drawing.getWidth() / 2, drawing.getHeight() / 2));
    }

    @Test
    public void outlineEditingRebuildsTheOutlineFromTheCanvas() {
        open(false);
        Button edit = screen.findViewById(R.id.edit_outlines_btn);
        edit.performClick();
        assertEquals("Unlock game in app menu.", ShadowToast.getTextOfLatestToast());
        assertEquals("Create\nOutline", edit.getText().toString());

        open(true);
        edit = screen.findViewById(R.id.edit_outlines_btn);
        // These action buttons must each keep a 3:1 label contrast in their normal state.
        for (int id : new int[] {R.id.camera_btn, R.id.album_btn, R.id.edit_outlines_btn, R.id.save_btn}) {
            assertReadable(screen.findViewById(id));
        }
        edit.performClick();
        assertEquals("End\nOutline", edit.getText().toString());
        assertReadable(edit);
        // In outline mode only palette row 1, button 0 stays visible; the buttons checked as
        // hidden keep their space, because they are INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, paint(1, 0).getVisibility());
        assertEquals(View.INVISIBLE, paint(1, 1).getVisibility());
        assertEquals(View.INVISIBLE, paint(2, 1).getVisibility());
        frame();
        // This stroke is drawn while outline mode is on, so it becomes part of the rebuilt
        // outline.
        stroke(20, 40, 300, 40);
        edit.performClick();
        assertEquals("Create\nOutline", edit.getText().toString());
        assertReadable(edit);
        assertEquals(View.VISIBLE, paint(2, 1).getVisibility());
        frame();
        // the new outline stays above the paint
        paint(2, 1).performClick();
        click(R.id.brush_size3_btn);
        // A thick red vertical stroke through column 160 crosses the outline at y = 40; black
        // there and red at y = 100 show the outline is drawn over the paint.
        stroke(160, 10, 160, 150);
        Bitmap page = frame();
        assertEquals(BLACK, page.getPixel(160, 40));
        assertEquals(RED, page.getPixel(160, 100));
    }

    @Test
    public void savePutsTheDrawingIntoTheGallery() {
        open(false);
        paint(2, 1).performClick();
        stroke(20, 40, 300, 40);
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // the shadow numbers the rows that it inserts from 1
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        click(R.id.save_btn);
        assertEquals("✓Done", ShadowToast.getTextOfLatestToast());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // The image's MediaStore row must carry this relative path.
        assertEquals("Pictures/SmartGamesforLittleKids", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        Bitmap image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The saved image keeps the drawing's pixel coordinates, so the red stroke's midpoint is
        // red in it too.
        assertEquals(RED, image.getPixel(160, 40));
    }

    @Test
    public void deniedPermissionShowsADialogAndAGrantRunsThePendingAction() {
        open(false);
        // Setting a rationale for CAMERA makes the screen show its explanation dialog before
        // asking for permission.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        click(R.id.camera_btn);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera and Storage Permissions Required", shadowOf(rationale).getTitle());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request made after the positive button is posted to the main looper, so the looper
        // must run before the request can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{CAMERA, READ_MEDIA_IMAGES}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // With camera granted but photos denied, the screen shows the refusal dialog and does not
        // start the camera.
        Launch.answer(screen, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals("No permission to access camera or storage", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        click(R.id.camera_btn);
        rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When both are granted, the pending camera action runs and starts the capture intent.
        Launch.answer(screen, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void backClosesTheScreen() {
        open(false);
        click(R.id.back_photo_button);
        assertTrue(screen.isFinishing());
    }
}
