/*
 * Stand-in for Play services' face detector (see a2.a_2). No detection model is here: the faces
 * of a frame are handed in by whoever plays the camera, and the detector passes them to its
 * processor.
 */
package b2;

import android.content.Context;
import android.util.SparseArray;

public class c_2 {
    private a2.e_2 mProcessor;

    /** The processor that receives the faces. */
    public void e(a2.e_2 processor) {
        mProcessor = processor;
    }

    /** Whether the detector can run: nothing has to be downloaded here. */
    public boolean b() {
        return true;
    }

    public void receive(SparseArray<b_2> faces) {
        if (mProcessor != null) {
            mProcessor.receive(faces);
        }
    }

    public static class a_2 {

        public a_2(Context context) {
        }

        /** Landmark type. */
        public a_2 c(int landmarkType) {
            return this;
        }

        /** Classification type. */
        public a_2 b(int classificationType) {
            return this;
        }

        /** Tracking. */
        public a_2 g(boolean trackingEnabled) {
            return this;
        }

        /** Mode. */
        public a_2 e(int mode) {
            return this;
        }

        /** Only the most prominent face. */
        public a_2 f(boolean prominentFaceOnly) {
            return this;
        }

        /** Smallest face, as a part of the frame's width. */
        public a_2 d(float minFaceSize) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
