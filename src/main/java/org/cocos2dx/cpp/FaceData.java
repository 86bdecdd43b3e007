/*
 * Immutable holder for one face. The constructor stores its nine arguments as they are, and each
 * getter returns its field, so callers get back the same PointF objects that were passed in.
 */
package org.cocos2dx.cpp;

import android.graphics.PointF;

/**
 * One tracked face in preview coordinates: its box, from the top-left corner, and the landmarks
 * that the stickers are placed on.
 */
class FaceData {
    private final PointF position;
    private final float width;
    private final float height;
    private final PointF leftEyePosition;
    private final PointF rightEyePosition;
    private final PointF noseBasePosition;
    private final PointF mouthLeftPosition;
    private final PointF mouthBottomPosition;
    private final PointF mouthRightPosition;

    /**
     * The arguments follow the field order. Any landmark may be null when the caller has no point
     * for it, and nothing here checks for that or fills it in.
     */
    FaceData(PointF position, float width, float height, PointF leftEyePosition, PointF rightEyePosition,
             PointF noseBasePosition, PointF mouthLeftPosition, PointF mouthBottomPosition, PointF mouthRightPosition) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.leftEyePosition = leftEyePosition;
        this.rightEyePosition = rightEyePosition;
        this.noseBasePosition = noseBasePosition;
        this.mouthLeftPosition = mouthLeftPosition;
        this.mouthBottomPosition = mouthBottomPosition;
        this.mouthRightPosition = mouthRightPosition;
    }

    PointF getPosition() {
        return position;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }

    PointF getLeftEyePosition() {
        return leftEyePosition;
    }

    PointF getRightEyePosition() {
        return rightEyePosition;
    }

    PointF getNoseBasePosition() {
        return noseBasePosition;
    }

    PointF getMouthLeftPosition() {
        return mouthLeftPosition;
    }

    PointF getMouthBottomPosition() {
        return mouthBottomPosition;
    }

    PointF getMouthRightPosition() {
        return mouthRightPosition;
    }
}
