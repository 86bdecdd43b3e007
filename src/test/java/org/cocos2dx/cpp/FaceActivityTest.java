/*
 * Opens FaceActivity from the launcher and checks its camera permission flow, its sticker strip
 * and what its overlay draws. showFace delivers one face through a2.a_2.open(). frame renders the
 * faceOverlay view into a bitmap, and where finds a sticker in it by the colour at the centre of
 * its drawable. So the drawing tests judge stickers by pixels, not by view state. A sticker is
 * picked by clicking the first child of an entry in funny_layout.
 */
package org.cocos2dx.cpp;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bitasobhani.smartgamesforlittlekids.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceActivityTest {
    private AppActivity app;

    @Before
    public void setUp() {
        app = Launch.launcher();
        // After launching, c() is called on any object a2.a_2.open() still returns, before the
        // test opens the face screen.
        if (a2.a_2.open() != null) {
            a2.a_2.open().c();
        }
    }

    private ActivityController<FaceActivity> openFaces() {
        AppActivity.toFunnyFaceActivity();
        return Launch.open(app, FaceActivity.class);
    }

    private FaceActivity openFacesWithCamera() {
        // The grant comes before the screen opens, which is what lets the preview start in
        // withTheCameraPermissionThePreviewStarts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        return openFaces().get();
    }

    /** Plays the camera: one face, level, in the 240 x 320 frame of the portrait preview. */
    private static void showFace() {
        SparseArray<PointF> landmarks = new SparseArray<>();
        landmarks.put(b2.b_2.LEFT_EYE, new PointF(90, 130));
        landmarks.put(b2.b_2.RIGHT_EYE, new PointF(150, 130));
        landmarks.put(b2.b_2.NOSE_BASE, new PointF(120, 175));
        landmarks.put(b2.b_2.LEFT_MOUTH, new PointF(95, 205));
        landmarks.put(b2.b_2.RIGHT_MOUTH, new PointF(145, 205));
        landmarks.put(b2.b_2.BOTTOM_MOUTH, new PointF(120, 220));
        SparseArray<b2.b_2> faces = new SparseArray<>();
        // The box at (60, 80), 120 wide and 160 high, spans x 60 to 180 and y 80 to 240, centred
        // on x = 120 of the 240 wide frame. Both eyes sit at y = 130, and every landmark lies
        // inside the box. Id 1 is the only face.
        faces.put(1, new b2.b_2(new PointF(60, 80), 120, 160, landmarks));
        a2.a_2.open().deliver(faces);
    }

    private static View sticker(FaceActivity face, int index) {
        // Per the clicks below, index 0 is hat2, 1 glasses1, 2 dog_nose, 3 moustache, 4 the ice
        // cream and 11 animal_horn.
        return ((ViewGroup) ((LinearLayout) face.findViewById(R.id.funny_layout)).getChildAt(index)).getChildAt(0);
    }

    private static Bitmap frame(FaceActivity face) {
        View overlay = face.findViewById(R.id.faceOverlay);
        // createBitmap throws for a zero width or height, so the overlay must already be laid out.
        // Drawing the view runs onDraw over every graphic on the overlay.
        Bitmap frame = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(frame));
        return frame;
    }

    /** Where the sticker's own colour shows in the frame, or null. */
    private static Rect where(Bitmap frame, String sticker) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(sticker, "drawable",
                RuntimeEnvironment.getApplication().getPackageName());
        Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
        // The search only works while no other pixel in the frame has exactly the colour at the
        // drawable's centre.
        int color = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        Rect found = null;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getPixel(x, y) == color) {
                    if (found == null) {
                        found = new Rect(x, y, x + 1, y + 1);
                    }
                    // Rect.union with a point moves an edge only past that point, so matches at
                    // (3, 4) and (7, 9) give Rect(3, 4, 7, 9).
                    found.union(x, y);
                }
            }
        }
        return found;
    }

    @Test
    public void withTheCameraPermissionThePreviewStarts() {
        openFacesWithCamera();
        assertNotNull(a2.a_2.open());
        // 1 is the facing for which GraphicOverlay mirrors x.
        assertEquals(1, a2.a_2.open().getCameraFacing());
    }

    @Test
    public void rationaleThenGrantStartsThePreview() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ActivityController<FaceActivity> controller = openFaces();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera Permission Required", shadowOf(rationale).getTitle());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the rationale alone leaves open() null. Only the grant, its answer, and then a
        // pause and resume make it return an object.
        assertNull(a2.a_2.open());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        Launch.answer(controller.get(), PERMISSION_GRANTED);
        controller.pause().resume();
        assertNotNull(a2.a_2.open());
    }

    @Test
    public void deniedCameraClosesTheScreen() {
        FaceActivity face = openFaces().get();
        assertEquals(CAMERA, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
        Launch.answer(face, PERMISSION_DENIED);
        AlertDialog denial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No permission to access camera", shadowOf(denial).getTitle());
        // The screen stays open until the denial dialog's button is pressed.
        assertFalse(face.isFinishing());
        denial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(face.isFinishing());
    }

    @Test
    public void stickersFromTheSixthOnAreLockedUnlessPremium() {
        FaceActivity face = openFaces().get();
        LinearLayout stickers = face.findViewById(R.id.funny_layout);
        assertEquals(30, stickers.getChildCount());
        for (int i = 0; i < 30; i++) {
            // There are thirty entries. The first five hold only the sticker; every later one has
            // a second child, and clicking it shows the unlock toast.
            assertEquals(i < 5 ? 1 : 2, ((ViewGroup) stickers.getChildAt(i)).getChildCount());
        }
        ((ViewGroup) stickers.getChildAt(5)).getChildAt(1).performClick();
        assertEquals("Unlock game in app menu.", ShadowToast.getTextOfLatestToast());

        Launch.purchase(app, Launch.PREMIUM, 1);
        // After the purchase, a newly opened screen shows each entry with its sticker alone.
        stickers = openFaces().get().findViewById(R.id.funny_layout);
        for (int i = 0; i < 30; i++) {
            assertEquals(1, ((ViewGroup) stickers.getChildAt(i)).getChildCount());
        }
    }

    @Test
    public void chosenStickersAreDrawnOverTheFaceAndATapRemovesOne() {
        FaceActivity face = openFacesWithCamera();
        showFace();
        String[] chosen = {"hat2", "glasses1", "dog_nose", "moustache"};
        for (int i = 0; i < chosen.length; i++) {
            sticker(face, i).performClick();
        }
        Bitmap frame = frame(face);
        for (String name : chosen) {
            assertNotNull(name, where(frame, name));
        }
        Rect hat = where(frame, "hat2");
        long now = SystemClock.uptimeMillis();
        // A tap at the centre of the drawn hat removes the hat only; the glasses stay.
        face.findViewById(R.id.faceOverlay).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hat.centerX(), hat.centerY(), 0));
        frame = frame(face);
        assertNull(where(frame, "hat2"));
        assertNotNull(where(frame, "glasses1"));

        // An empty set of faces takes the remaining stickers off the overlay.
        a2.a_2.open().deliver(new SparseArray<>());
        assertNull(where(frame(face), "glasses1"));
    }

    @Test
    public void aTapWhereTheReplacedHeadStickerWasKeepsTheNewOne() {
        // Premium is needed because entry 11 is past the five free ones.
        Launch.purchase(app, Launch.PREMIUM, 1);
        FaceActivity face = openFacesWithCamera();
        showFace();
        sticker(face, 0).performClick();
        Rect hat = where(frame(face), "hat2");
        sticker(face, 11).performClick();
        // The horn that replaces the hat does not cover the hat's top-centre point. A tap there
        // leaves the horn in place, so the hit test follows the sticker shown now, not where the
        // old one was.
        assertFalse(where(frame(face), "animal_horn").contains(hat.centerX(), hat.top));
        long now = SystemClock.uptimeMillis();
        face.findViewById(R.id.faceOverlay).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hat.centerX(), hat.top, 0));
        assertNotNull(where(frame(face), "animal_horn"));
    }

    @Test
    public void foodStickerStepsThroughItsFramesEveryTwoSecondsThenHides() {
        FaceActivity face = openFacesWithCamera();
        showFace();
        sticker(face, 4).performClick();
        String[] frames = {"ice_cream", "ice_cream1", "ice_cream2", "ice_cream3"};
        for (String name : frames) {
            Bitmap frame = frame(face);
            assertNotNull(name, where(frame, name));
            // Each frame shows for 2000 ms: it is still drawn after 1999 ms, and the next frame
            // takes over at 2000. After the fourth frame's 2000 ms, none of them is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
            assertNotNull(name, where(frame(face), name));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        Bitmap frame = frame(face);
        for (String name : frames) {
            assertNull(name, where(frame, name));
        }
    }

    @Test
    public void backClosesTheScreen() {
        FaceActivity face = openFaces().get();
        face.findViewById(R.id.back_face_button).performClick();
        assertTrue(face.isFinishing());
    }
}
