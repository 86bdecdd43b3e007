/*
 * Stand-in for Play services' face (see a2.a_2): a face found in a frame, its box from the
 * top-left corner and its landmarks by type, in frame coordinates.
 */
package b2;

import android.graphics.PointF;
import android.util.SparseArray;

public class b_2 {
    public static final int BOTTOM_MOUTH = 0;
    public static final int LEFT_EYE = 4;
    public static final int LEFT_MOUTH = 5;
    public static final int NOSE_BASE = 6;
    public static final int RIGHT_EYE = 10;
    public static final int RIGHT_MOUTH = 11;

    private final PointF mPosition;
    private final float mWidth;
    private final float mHeight;
    private final SparseArray<PointF> mLandmarks;

    public b_2(PointF position, float width, float height, SparseArray<PointF> landmarks) {
        mPosition = position;
        mWidth = width;
        mHeight = height;
        mLandmarks = landmarks;
    }

    public PointF getPosition() {
        return mPosition;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public SparseArray<PointF> getLandmarks() {
        return mLandmarks;
    }
}
