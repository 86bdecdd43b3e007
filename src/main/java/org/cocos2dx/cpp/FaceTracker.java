/*
 * Turns face updates into sticker drawing on the overlay. Each tracker owns one
 * FaceStickerGraphic, built with the four starting sticker indices. Every update puts that graphic
 * on the overlay with a fresh FaceData, and onMissing and onDone take it off. hitTest and the four
 * setters pass straight through to the same graphic.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import org.cocos2dx.cpp.ui.camera.GraphicOverlay;

/**
 * Follows one face: while it is seen, its stickers are drawn over it on the overlay; when it is
 * lost, they are taken off.
 */
class FaceTracker extends a2.f_2 {
    private final GraphicOverlay mOverlay;
    private final FaceStickerGraphic mFaceGraphic;

    FaceTracker(GraphicOverlay overlay, Context context, int headIndex, int eyesIndex, int noseIndex, int mouthIndex) {
        mOverlay = overlay;
        mFaceGraphic = new FaceStickerGraphic(overlay, context, headIndex, eyesIndex, noseIndex, mouthIndex);
    }

    @Override
    public void onUpdate(Object item) {
        // The cast throws ClassCastException for any item that is not a b2.b_2.
        b2.b_2 face = (b2.b_2) item;
        SparseArray<PointF> landmarks = face.getLandmarks();
        // Adding on every update does no harm, because the overlay skips a graphic it already
        // holds. It also brings the graphic back after onMissing removed it.
        mOverlay.add(mFaceGraphic);
        // SparseArray.get returns null for a landmark the face lacks, so FaceData fields can be
        // null.
        mFaceGraphic.setFace(new FaceData(face.getPosition(), face.getWidth(), face.getHeight(),
                landmarks.get(b2.b_2.LEFT_EYE), landmarks.get(b2.b_2.RIGHT_EYE), landmarks.get(b2.b_2.NOSE_BASE),
                landmarks.get(b2.b_2.LEFT_MOUTH), landmarks.get(b2.b_2.BOTTOM_MOUTH), landmarks.get(b2.b_2.RIGHT_MOUTH)));
    }

    @Override
    public void onMissing() {
        mOverlay.remove(mFaceGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mFaceGraphic);
    }

    public String hitTest(float x, float y) {
        return mFaceGraphic.hitTest(x, y);
    }

    public void setHeadIndex(int index) {
        mFaceGraphic.setHeadIndex(index);
    }

    public void setEyesIndex(int index) {
        mFaceGraphic.setEyesIndex(index);
    }

    public void setNoseIndex(int index) {
        mFaceGraphic.setNoseIndex(index);
    }

    public void setMouthIndex(int index) {
        mFaceGraphic.setMouthIndex(index);
    }
}
