/*
 * Stand-in for Play services' camera source, which is not served here. There is no camera device:
 * it opens nothing and delivers no frames of its own. Whoever plays the camera (a test, the start)
 * takes the started source with open() and hands it the faces found in a frame with deliver(); they
 * go to its face detector, as a frame's detections would.
 */
package a2;

import android.content.Context;
import android.util.Size;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.io.IOException;

public class a_2 {
    private static a_2 sOpen;

    private final b2.c_2 mDetector;
    private final int mFacing;
    private final Size mPreviewSize;

    private a_2(b2.c_2 detector, int facing, Size previewSize) {
        mDetector = detector;
        mFacing = facing;
        mPreviewSize = previewSize;
    }

    /** The camera source that is started now, or null. */
    public static a_2 open() {
        return sOpen;
    }

    public void start(SurfaceHolder holder) throws IOException {
        sOpen = this;
    }

    public void stop() {
        if (sOpen == this) {
            sOpen = null;
        }
    }

    /** Releases the camera. */
    public void c() {
        stop();
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /** 1 front, 0 back. */
    public int getCameraFacing() {
        return mFacing;
    }

    /** The faces found in one frame, by tracking id. */
    public void deliver(SparseArray<b2.b_2> faces) {
        mDetector.receive(faces);
    }

    public static class a_3 {
        private final b2.c_2 mDetector;
        private int mFacing;
        private Size mPreviewSize = new Size(1024, 768);

        public a_3(Context context, b2.c_2 detector) {
            mDetector = detector;
        }

        /** The facing: 1 front, 0 back. */
        public a_3 c(int facing) {
            mFacing = facing;
            return this;
        }

        /** The preview size asked for. */
        public a_3 e(int width, int height) {
            mPreviewSize = new Size(width, height);
            return this;
        }

        /** The frame rate asked for. */
        public a_3 d(float fps) {
            return this;
        }

        /** Autofocus. */
        public a_3 b(boolean autoFocus) {
            return this;
        }

        public a_2 a() {
            return new a_2(mDetector, mFacing, mPreviewSize);
        }
    }
}
