/*
 * Drives the static entry points of AppActivity in Robolectric with native graphics, and checks
 * what comes back. What comes back is read from ShadowAppActivity.calls in order: permission and
 * photo callbacks, recording energies and the stop notice. It also checks the PNG files written to
 * the app's files directory. The other side is played through shadows: Launch.answer gives
 * permission answers, receiveResult returns camera and picker results with a PNG served behind the
 * Uri, and a ShadowAudioRecord source plays the microphone. setUp launches the app through
 * Launch.launcher before each test.
 */
package org.cocos2dx.cpp;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.RECORD_AUDIO;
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppActivityTest {
    private AppActivity app;

    @Before
    public void setUp() {
        app = Launch.launcher();
    }

    /**
     * Encodes an ARGB picture as PNG bytes. pixels is read row by row and must hold at least width
     * * height values, for example 1000 * 400 = 400000 in the taken-photo test. PNG is lossless,
     * so decoded pixels keep their exact colours.
     */
    static byte[] png(int width, int height, int[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static int[] filled(int size, int color) {
        int[] pixels = new int[size];
        Arrays.fill(pixels, color);
        return pixels;
    }

    /** Plays the other app: the photo is the stream behind the Uri that it hands back. */
    private void serve(Uri uri, byte[] photo) {
        // The supplier makes a new stream over the same bytes on each open, so the app can read
        // the Uri more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
    }

    private Bitmap saved(String name) {
        // decodeFile returns null when the file does not exist, which the picker test relies on to
        // show that nothing was saved.
        return BitmapFactory.decodeFile(app.getFilesDir() + "/" + name + ".png");
    }

    @Test
    public void startTakesPremiumFromTheStoreNotFromTheStoredFlag() {
        RuntimeEnvironment.getApplication().getSharedPreferences("smartgamesforlittlekids_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("isPremium", true).commit();
        // The second launch runs after the stored flag is written, yet premium stays false and the
        // price stays empty, so neither is taken from the preferences.
        app = Launch.launcher();
        assertFalse(AppActivity.getIsPremium());
        assertEquals("", AppActivity.getProductPrice());
    }

    @Test
    public void permissionResultsReachTheGame() {
        AppActivity.askCameraPermission();
        Launch.answer(app, PERMISSION_GRANTED);
        AppActivity.askCameraPermission();
        Launch.answer(app, PERMISSION_DENIED);
        AppActivity.askCameraStoragePermission();
        // One request asks for CAMERA first, then READ_MEDIA_IMAGES.
        assertArrayEquals(new String[]{CAMERA, READ_MEDIA_IMAGES}, shadowOf(app).getLastRequestedPermission().requestedPermissions);
        Launch.answer(app, PERMISSION_GRANTED, PERMISSION_GRANTED);
        AppActivity.askCameraStoragePermission();
        Launch.answer(app, PERMISSION_GRANTED, PERMISSION_DENIED);
        AppActivity.askMicrophonePermission();
        Launch.answer(app, PERMISSION_GRANTED);
        AppActivity.askMicrophonePermission();
        Launch.answer(app, PERMISSION_DENIED);
        assertEquals(List.of("cameraPermissionCallback true", "cameraPermissionCallback false",
                "cameraStoragePermissionCallback true", "cameraStoragePermissionCallback false",
                "microphonePermissionCallback true", "microphonePermissionCallback false"), ShadowAppActivity.calls);
    }

    @Test
    public void permissionChecksFollowTheGrants() {
        assertFalse(AppActivity.hasCameraPermission());
        assertFalse(AppActivity.hasMicrophonePermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(AppActivity.hasCameraPermission());
        // The storage check needs both camera and READ_MEDIA_IMAGES, so camera alone still gives
        // false.
        assertFalse(AppActivity.hasCameraStoragePermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES, RECORD_AUDIO);
        assertTrue(AppActivity.hasCameraStoragePermission());
        assertTrue(AppActivity.hasMicrophonePermission());
    }

    @Test
    public void rationaleComesBeforeTheRequest() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        AppActivity.askMicrophonePermission();
        // While a rationale is due, no request goes out until the dialog's positive button is
        // pressed. The work from that click runs on the main looper, hence the idle.
        assertNull(shadowOf(app).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Microphone Permission Required", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9001, shadowOf(app).getLastRequestedPermission().requestCode);
    }

    @Test
    public void takenPhotoIsSubsampledAndSavedForTheGame() {
        AppActivity.takePhoto();
        Intent camera = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is served behind the EXTRA_OUTPUT Uri that the app put on its own intent, so
        // the app reads back what it asked the camera to write.
        serve(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(1000, 400, filled(400000, 0xFFFF0000)));
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap saved = saved("original_image");
        // 1000 px is over twice the 320 px wide screen: decoded at half size
        assertEquals(500, saved.getWidth());
        // Halving 1000 x 400 gives 500 x 200, whose centre is (250, 100).
        assertEquals(0xFFFF0000, saved.getPixel(250, 100));
        assertEquals(List.of("photoCallback"), ShadowAppActivity.calls);
    }

    @Test
    public void pickedPhotoIsSavedForTheGame() {
        AppActivity.selectPhoto();
        Intent picker = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        serve(picked, png(300, 200, filled(60000, 0xFF0000FF)));
        // A cancelled result saves no file and fires no callback; the calls list ends with one
        // photoCallback, from the OK result.
        shadowOf(app).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(saved("original_image"));
        shadowOf(app).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // 300 px is under twice the 320 px screen, so the picked photo keeps its full width.
        assertEquals(300, saved("original_image").getWidth());
        assertEquals(List.of("photoCallback"), ShadowAppActivity.calls);
    }

    @Test
    public void cropImageCutsTwoRowsOfPieces() throws Exception {
        int[] pixels = new int[300 * 100];
        int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF};
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 300;
            int y = i / 300;
            // The image has three columns of 100 px and two rows of 50 px, numbered row by row.
            // For example, pixel (250, 70) takes colors[2 + 1 * 3] = colors[5].
            pixels[i] = colors[x / 100 + (y / 50) * 3];
        }
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/original_image.png")) {
            out.write(png(300, 100, pixels));
        }
        AppActivity.cropImage(6);
        // Piece i must be the i-th block in that row-by-row order, 300 / 3 = 100 wide and 100 / 2
        // = 50 high, checked at its centre (50, 25).
        for (int i = 0; i < 6; i++) {
            Bitmap piece = saved("piece_image" + i);
            assertEquals(100, piece.getWidth());
            assertEquals(50, piece.getHeight());
            assertEquals(colors[i], piece.getPixel(50, 25));
        }
    }

    @Test
    public void microphoneEnergyReachesTheGameEachInterval() throws Exception {
        // Awaiting two reads means the loud block and one silent read have both happened before
        // the clock moves.
        CountDownLatch reads = new CountDownLatch(2);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                reads.countDown();
                // Only the first read, which drops the count to 1, returns audio: every sample is
                // 16384, half of 32768. Later reads sleep 5 ms and return 0, so the loop does not
                // spin and hands nothing on.
                if (reads.getCount() == 1) {
                    Arrays.fill(data, offset, offset + size, (short) 16384);
                    return size;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
        });
        // 0.5 is in seconds: at 499 ms only one callback has arrived.
        AppActivity.setTimerInterval(0.5f);
        AppActivity.startRecording();
        assertTrue(reads.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, ShadowAppActivity.calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        AppActivity.stopRecording();
        // After stopping, two more seconds bring no further recordCallback, only
        // stopRecordListener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // a sample at half the full scale has the energy 0.25, times 30. With no sound since, the
        // next interval sends it again; the local energy is the mean of the last 21 intervals.
        assertEquals(3, ShadowAppActivity.calls.size());
        // 0.5 squared is 0.25, and 0.25 * 30 = 7.5. The local energy is 7.5 / 21 ≈ 0.357 at first,
        // then 15 / 21 ≈ 0.714 once the repeat adds another 7.5.
        assertEnergies(ShadowAppActivity.calls.get(0), 7.5f, 7.5f / 21);
        assertEnergies(ShadowAppActivity.calls.get(1), 7.5f, 2 * 7.5f / 21);
        assertEquals("stopRecordListener", ShadowAppActivity.calls.get(2));
    }

    private static void assertEnergies(String call, float instant, float local) {
        // Each call is expected as three space-separated fields: the name, the instant energy and
        // the local energy. Both energies are compared within 0.01.
        String[] parts = call.split(" ");
        assertEquals("recordCallback", parts[0]);
        assertEquals(instant, Float.parseFloat(parts[1]), 0.01f);
        assertEquals(local, Float.parseFloat(parts[2]), 0.01f);
    }

    @Test
    public void speechSpeaksAndStops() {
        AppActivity.textToSpeech("Pick a photo!");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Pick a photo!", speech.getLastSpokenText());
        AppActivity.stopTextToSpeech();
        assertTrue(speech.isStopped());
    }

    @Test
    public void alertAndLinks() {
        AppActivity.showAnAlertDialog("Well done", "You made a puzzle.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Well done", shadowOf(dialog).getTitle());
        assertEquals("You made a puzzle.", shadowOf(dialog).getMessage());
        AppActivity.openPolicyURL();
        // Each started intent is taken right after the call that started it, so policy and rate
        // cannot be mixed up.
        Intent policy = shadowOf(app).getNextStartedActivity();
        AppActivity.openRateAppURL();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://apps.example/PolicyFiles/policy_smart_games_for_little_kids.html", policy.getDataString());
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=bitasobhani.smartgamesforlittlekids", rate.getDataString());
    }
}
