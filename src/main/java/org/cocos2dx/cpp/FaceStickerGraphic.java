/*
 * Draws image stickers over one tracked face on a GraphicOverlay and lets a touch remove them.
 * setFace stores the latest FaceData and then calls postInvalidate. draw maps the landmarks into
 * view coordinates, measures the eye-line angle and passes the points to drawEyes, drawNose,
 * drawHead and drawMouth. Each of these looks up the chosen sticker's drawable by name, sizes it
 * with fitRect or fitLipsRect, shifts it by per-sticker offsets and paints it rotated by that
 * angle, recording the unrotated box in a Rect field that hitTest later checks to clear the slot.
 * Animated mouth stickers step through numbered images on a main-thread Handler timer, which every
 * index setter restarts.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.ui.camera.GraphicOverlay;

class FaceStickerGraphic extends GraphicOverlay.Graphic {
    /**
     * Written by setFace and read once per frame in draw; it is null until the first face arrives,
     * and draw paints nothing while it is null.
     */
    private volatile FaceData face;
    private Paint paint;
    /**
     * Boxes last drawn for each slot, in canvas coordinates before rotation; hitTest tests touches
     * against them, and a hit or a slot change sets them to null. eyeLeftRect and eyeRightRect
     * belong to the paired eye sticker and eyeRect to single-image ones; hornLeftRect,
     * hornRightRect and hatRect split the head slot the same way.
     */
    Rect eyeRightRect;
    Rect eyeLeftRect;
    Rect noseRect;
    Rect mouthRect;
    Rect eyeRect;
    Rect hornRightRect;
    Rect hornLeftRect;
    Rect hatRect;

    /**
     * Eye-line tilt in radians, set by draw before any helper runs; the helpers convert it with
     * angle * 180 / PI for Canvas.rotate, so 0.1 rad becomes about 5.73 degrees.
     */
    float angle;

    private final Context context;

    /**
     * Position in the sticker lists chosen for each face slot, or -1 for none; an index whose
     * stickerTypes entry does not match the slot draws nothing, so a nose index given as headIndex
     * leaves the head empty.
     */
    private int headIndex;
    private int eyesIndex;
    private int noseIndex;
    private int mouthIndex;

    /**
     * Parallel lists: entry i of stickerNames, stickerTypes, stickerScales, stickerOffsetXs and
     * stickerOffsetYs describes the same sticker, and each holds 30 entries, so a new sticker must
     * be appended to all five at the same position.
     */
    private final List<String> stickerNames;
    private final List<String> stickerTypes;
    private final List<Float> stickerScales;
    // Các giá trị offsetX của các stickers, tính theo chiều rộng ảnh.

    private final List<Float> stickerOffsetXs;

    // Các giá trị offsetY của các stickers, tính theo chiều cao ảnh hoặc vùng gắn.
    private final List<Float> stickerOffsetYs;

    /**
     * Mouth stickers that animate through numbered drawables; positions here line up with
     * mouthStickerCounts, not with stickerNames.
     */
    private final List<String> mouthStickerNames;
    /*
     * Do một vài stickers ở mouth chỉ có 1 ảnh. Biến này lưu các sticker có nhiều hình function xử lý
     * Ice cream có 4 ảnh nên cần lưu thêm giá trị dưới.
     * */
    private final List<Integer> mouthStickerCounts;

    /*
     * Chỉ số ảnh hiện tại của sticker miệng có nhiều ảnh. Cứ mỗi 2s tăng thêm 1,
     * khi đạt tới mouthStickerCounts thì sticker bị ẩn cho tới khi reset.
     * */
    private int mouthCounter;
    /**
     * True while resetTask is queued on the handler, so a redraw does not queue a second step
     * before the first one fires.
     */
    private boolean mouthPending;
    /**
     * Bound to the main looper, so resetTask and the counter change it makes run on the main
     * thread.
     */
    private Handler handler;
    private Runnable resetTask;

    /**
     * Builds the lookup tables and starts at frame 0 with no step queued. The four indices are
     * taken as given and checked only at draw time, against -1 and against the slot type.
     */
    FaceStickerGraphic(GraphicOverlay overlay, Context context, int headIndex, int eyesIndex, int noseIndex, int mouthIndex) {
        super(overlay);
        String[] stickerNames = {"hat2", "glasses1", "dog_nose", "moustache", "ice_cream", "hat1", "hat3",
                "hat4", "hat5", "bow", "unicorn", "animal_horn", "rabbit_ear", "glasses2",
                "glasses3", "eye_left", "cat_nose", "pig_nose", "clown_nose", "lips",
                "tongue", "pacifier", "milk_bottle", "juice_glass", "lollipop", "donut",
                "cupcake", "burger", "pizza_slice", "birthday_cake"};
        this.stickerNames = new ArrayList<>(Arrays.asList(stickerNames));
        String[] stickerTypes = {"head", "eyes", "nose", "mouth", "mouth", "head", "head",
                                "head", "head", "head", "head", "head", "head",
                                "eyes", "eyes", "eyes", "nose", "nose", "nose", "mouth",
                                "mouth", "mouth", "mouth", "mouth", "mouth", "mouth",
                                "mouth", "mouth", "mouth", "mouth"
                                };
        this.stickerTypes = new ArrayList<>(Arrays.asList(stickerTypes));
        Float[] stickerScales = {1.38f, 1.30f, 3.0f, 1.5f, 1.7f, 1.18f, 1.08f,
                                1.38f, .68f, .68f, .58f, .38f, .28f,
                                1.3f, 1.6f, 1.7f, 6.0f, 1.4f, 1.35f, 1.2f,
                                1.0f, 1.2f, 1.6f, 1.7f, 1.5f, 1.7f,
                                1.7f, 1.7f, 1.7f, 3.0f
                                };
        this.stickerScales = new ArrayList<>(Arrays.asList(stickerScales));

        Float[] stickerOffsetXs = {0f, 0f, 0f, 0f, 0f, 0f, 0f,
                                    0f, 0f, 0f, 0f, 0.099999994f, -0.10000001f,
                                    0f, 0f, -0.05f, 0f, 0f, 0f, 0f,
                                    0f, 0f, 0f, 0.35f, 0f, 0f,
                                    0f, 0f, 0f, 0f
                                    };
        this.stickerOffsetXs = new ArrayList<>(Arrays.asList(stickerOffsetXs));

        Float[] stickerOffsetYs = {0.76f, 0f, 0.40f, 0.46f, 0.34f, 0.66f, 0.56f,
                                    0.66f, 0.81f, 0.86f, 0.86f, 0.76f, 0.76f,
                                    0f, 0f, 0f, 0.4f, 0.3f, 0.15f, -0.5f,
                                    0.35f, 0.050f, 0.24000001f, 0.14000002f, 0.34f, 0.34f,
                                    0.34f, 0.34f, 0.34f, 0.34f
                                    };

        this.stickerOffsetYs = new ArrayList<>(Arrays.asList(stickerOffsetYs));

        String[] mouthStickerNames = {"ice_cream", "milk_bottle", "juice_glass", "lollipop", "donut", "cupcake", "burger", "pizza_slice", "birthday_cake"};
        this.mouthStickerNames = new ArrayList<>(Arrays.asList(mouthStickerNames));

        // Đối với các stickers mà có nhiều hơn 1 ảnh thì số lần chuyển đổi ảnh = tổng số ảnh của sticker đấy. Bởi vì cái counter cứ chạy từ 0 đến mouthStickerCount, đến đó thì sticker bị ẩn.
        Integer[] mouthStickerCounts = {4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.mouthStickerCounts = new ArrayList<>(Arrays.asList(mouthStickerCounts));
        mouthCounter = 0;
        mouthPending = false;
        handler = new Handler(Looper.getMainLooper()); // Main thread

        // Each run moves the animated mouth sticker to its next image and clears mouthPending,
        // letting the next drawMouth call queue another step.
        resetTask = new Runnable() {
            @Override
            public void run() {
                mouthCounter++; mouthPending = false;
            }
        };

        angle = 0;

        this.context = context;
        this.headIndex = headIndex;
        this.eyesIndex = eyesIndex;
        this.noseIndex = noseIndex;
        this.mouthIndex = mouthIndex;

        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5); // Stroke width of 5 pixels
    }

    /**
     * Each eye gets a square box of side 2 * eyeRadius around its point; with eyeRadius 22.5 and a
     * left eye at (300, 200), the box spans 277..322 by 177..222 after int truncation. The
     * eye_left sticker paints two images, the _flipped drawable on the left eye and the plain one
     * on the right, each rotated about its own box centre; every other eye sticker paints one
     * image across both boxes.
     */
    private void drawEyes(Canvas canvas, PointF leftEyePosition, PointF rightEyePosition, float eyeRadius) {
        int leftEyeLeft = (int) (leftEyePosition.x - eyeRadius);
        int leftEyeRight = (int) (leftEyePosition.x + eyeRadius);
        int leftEyeTop = (int) (leftEyePosition.y - eyeRadius);
        int leftEyeBottom = (int) (leftEyePosition.y + eyeRadius);
        int rightEyeLeft = (int) (rightEyePosition.x - eyeRadius);
        int rightEyeRight = (int) (rightEyePosition.x + eyeRadius);
        int rightEyeTop = (int) (rightEyePosition.y - eyeRadius);
        int rightEyeBottom = (int) (rightEyePosition.y + eyeRadius);
        // Both checks are needed: the -1 test short-circuits before get(-1) could throw, and the
        // type test keeps an index meant for another slot from being drawn here.
        if (this.eyesIndex != -1 && stickerTypes.get(eyesIndex).equals("eyes")) {
            if (this.stickerNames.get(eyesIndex).equals("eye_left")) {
                // Draw Flipped Image
                int flippedImageId = context.getResources().getIdentifier(this.stickerNames.get(eyesIndex) + "_flipped", "drawable", context.getPackageName());
                Drawable flippedImageDrawable = context.getResources().getDrawable(flippedImageId);
                BitmapDrawable flippedImageBitmap = (BitmapDrawable) flippedImageDrawable;
                int flippedImageWidth = flippedImageBitmap.getBitmap().getWidth();
                int flippedImageHeight = flippedImageBitmap.getBitmap().getHeight();
                canvas.save();
                Rect leftEyeRect = new Rect(leftEyeLeft, leftEyeTop, leftEyeRight, leftEyeBottom);
                canvas.rotate((float) (angle * 180 / Math.PI), leftEyeRect.centerX(), leftEyeRect.centerY());
                this.eyeLeftRect = fitRect(flippedImageWidth, flippedImageHeight, leftEyeRect, stickerScales.get(eyesIndex));
                // The X offset is mirrored between the eyes: the left image moves by -offsetX *
                // width and the right by +offsetX * width. With eye_left's offset of -0.05 and a
                // width of 80, the left box moves 4 px right and the right box moves 4 px left.
                int offsetX = (int) -(stickerOffsetXs.get(eyesIndex) * eyeLeftRect.width());
                this.eyeLeftRect = new Rect(eyeLeftRect.left + offsetX, eyeLeftRect.top, eyeLeftRect.right + offsetX, eyeLeftRect.bottom);
                flippedImageDrawable.setBounds(eyeLeftRect);
                flippedImageDrawable.draw(canvas);
                // Restoring here undoes the left-eye rotation before the right eye rotates about
                // its own centre; the shared restore after the branch pops the right eye's save.
                canvas.restore();
                // Draw Original image
                int imageId = context.getResources().getIdentifier(this.stickerNames.get(eyesIndex), "drawable", context.getPackageName());
                Drawable imageDrawable = context.getResources().getDrawable(imageId);
                BitmapDrawable imageBitmap = (BitmapDrawable) imageDrawable;
                int imageWidth = imageBitmap.getBitmap().getWidth();
                int imageHeight = imageBitmap.getBitmap().getHeight();
                canvas.save();
                Rect rightEyeRect = new Rect(rightEyeLeft, rightEyeTop, rightEyeRight, rightEyeBottom);
                canvas.rotate((float) (angle * 180 / Math.PI), rightEyeRect.centerX(), rightEyeRect.centerY());
                this.eyeRightRect = fitRect(imageWidth, imageHeight, rightEyeRect, stickerScales.get(eyesIndex));
                offsetX = (int) (stickerOffsetXs.get(eyesIndex) * eyeRightRect.width());
                this.eyeRightRect = new Rect(eyeRightRect.left + offsetX, eyeRightRect.top, eyeRightRect.right + offsetX, eyeRightRect.bottom);
                imageDrawable.setBounds(eyeRightRect);
                imageDrawable.draw(canvas);
            }
            else {
                int imageId = context.getResources().getIdentifier(this.stickerNames.get(eyesIndex), "drawable", context.getPackageName());
                Drawable imageDrawable = context.getResources().getDrawable(imageId);
                BitmapDrawable imageBitmap = (BitmapDrawable) imageDrawable;
                int imageWidth = imageBitmap.getBitmap().getWidth();
                int imageHeight = imageBitmap.getBitmap().getHeight();
                canvas.save();
                // The single image spans from the left edge of the right-eye box to the right edge
                // of the left-eye box. That width is positive only when the right-eye point lies
                // to the left in view coordinates. The height covers both boxes whatever their
                // tilt.
                Rect eyeRect = new Rect(rightEyeLeft, Math.min(leftEyeTop, rightEyeTop), leftEyeRight, Math.max(leftEyeBottom, rightEyeBottom));
                canvas.rotate((float) (angle * 180 / Math.PI), eyeRect.centerX(), eyeRect.centerY());
                eyeRect = this.fitRect(imageWidth, imageHeight, eyeRect, stickerScales.get(eyesIndex));
                this.eyeRect = eyeRect;
                imageDrawable.setBounds(eyeRect);
                imageDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * The head box is the scaled face box centred on position. animal_horn and rabbit_ear paint a
     * mirrored pair at its upper corners, and every other head sticker paints one hat above it.
     * Here the fitted boxes are computed before canvas.rotate, which makes no difference because
     * fitRect only does arithmetic.
     */
    private void drawHead(Canvas canvas, PointF position, float width, float height)
    {
        int hatLeft = (int) (position.x - width / 2);
        int hatTop = (int) (position.y - height / 2);
        int hatRight = (int) (position.x + width / 2);
        int hatBottom = (int) (position.y + height / 2);
        if (this.headIndex != -1 && stickerTypes.get(headIndex).equals("head")) {
            Drawable imageDrawable;
            if (this.stickerNames.get(headIndex).equals("animal_horn") || this.stickerNames.get(headIndex).equals("rabbit_ear")) {
                int imageId = context.getResources().getIdentifier(this.stickerNames.get(headIndex), "drawable", context.getPackageName());
                imageDrawable = context.getResources().getDrawable(imageId);
                BitmapDrawable imageBitmap = (BitmapDrawable) imageDrawable;
                int imageWidth = imageBitmap.getBitmap().getWidth();
                int imageHeight = imageBitmap.getBitmap().getHeight();
                canvas.save();
                Rect hornRect = new Rect(hatLeft, hatTop, hatRight, hatBottom);
                this.hornLeftRect = fitRect(imageWidth, imageHeight, hornRect, stickerScales.get(headIndex));
                canvas.rotate((float) (angle * 180 / Math.PI), hornRect.centerX(), hornRect.centerY());
                // offsetX moves the left horn so its left edge sits at box.left - offsetX *
                // hornWidth, and offsetY puts its top at box.top - offsetY * hornHeight. For
                // rabbit_ear with a box top of 100 and a horn 50 tall, the top becomes 100 - 0.76
                // * 50 = 62.
                int offsetX = (int) (hornRect.left - stickerOffsetXs.get(headIndex) * hornLeftRect.width() - hornLeftRect.left);
                int offsetY = (int) (hornRect.top - stickerOffsetYs.get(headIndex) * hornLeftRect.height() - hornLeftRect.top);
                this.hornLeftRect = new Rect(hornLeftRect.left + offsetX, hornLeftRect.top + offsetY, hornLeftRect.right + offsetX, hornLeftRect.bottom + offsetY);
                imageDrawable.setBounds(hornLeftRect);
                imageDrawable.draw(canvas);
                canvas.restore();

                // The right horn uses the _flipped drawable. It is fitted to the whole head box
                // and moved so its right edge sits at box.left + width + offsetX * hornWidth,
                // mirroring the left horn about the box.
                int flippedImageId = context.getResources().getIdentifier(this.stickerNames.get(headIndex) + "_flipped", "drawable", context.getPackageName());
                imageDrawable = context.getResources().getDrawable(flippedImageId);
                BitmapDrawable flippedImageBitmap = (BitmapDrawable) imageDrawable;
                int flippedImageWidth = flippedImageBitmap.getBitmap().getWidth();
                int flippedImageHeight = flippedImageBitmap.getBitmap().getHeight();
                canvas.save();
                this.hornRightRect = fitRect(flippedImageWidth, flippedImageHeight, hornRect, stickerScales.get(headIndex));
                canvas.rotate((float) (angle * 180 / Math.PI), hornRect.centerX(), hornRect.centerY());
                offsetX = (int) ( hornRect.left + width + stickerOffsetXs.get(headIndex) * hornRightRect.width() - hornRightRect.width() - hornRightRect.left);
                offsetY = (int) (hornRect.top - stickerOffsetYs.get(headIndex) * hornRightRect.height() - hornRightRect.top);
                this.hornRightRect = new Rect(hornRightRect.left + offsetX, hornRightRect.top + offsetY, hornRightRect.right + offsetX, hornRightRect.bottom + offsetY);
                // Only the bounds are set here; the shared draw after the branch paints the right
                // horn while this second rotation is still applied.
                imageDrawable.setBounds(hornRightRect);
            }
            else {
                int imageId = context.getResources().getIdentifier(this.stickerNames.get(headIndex), "drawable", context.getPackageName());
                imageDrawable = context.getResources().getDrawable(imageId);
                BitmapDrawable imageBitmap = (BitmapDrawable) imageDrawable;
                int imageWidth = imageBitmap.getBitmap().getWidth();
                int imageHeight = imageBitmap.getBitmap().getHeight();
                canvas.save();
                // The hat is fitted to the head box and kept centred horizontally, then moved only
                // vertically so its top sits at box.top - offsetY * hatHeight. For hat2 (0.76), a
                // box top of 100 and a hat 200 tall, the top lands at -52, above the face.
                this.hatRect = fitRect(imageWidth, imageHeight, new Rect(hatLeft, hatTop, hatRight, hatBottom), stickerScales.get(headIndex));
                Rect hatRect = new Rect(hatLeft, hatTop, hatRight, hatBottom);
                canvas.rotate((float) (angle * 180 / Math.PI), hatRect.centerX(), hatRect.centerY());
                int offsetY = (int) (hatRect.top - stickerOffsetYs.get(headIndex) * this.hatRect.height() - this.hatRect.top);
                this.hatRect = new Rect(this.hatRect.left, this.hatRect.top + offsetY, this.hatRect.right, this.hatRect.bottom + offsetY);
                imageDrawable.setBounds(this.hatRect);
            }
            // Paints whichever drawable the branch configured and pops the save made inside it, so
            // each branch must leave exactly one save outstanding.
            imageDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The mouth box runs between the corner x values, with the right-corner point as its left
     * edge. It reaches down to the mouth-bottom point, and its top sits 0.625 of the
     * corner-to-bottom height above the corners' mid height. With both corners at y 100 and the
     * bottom at 140, the top is 100 - 40 * 0.625 = 75, so the box spans 75..140.
     */
    private void drawMouth(Canvas canvas, PointF mouthLeftPosition, PointF mouthRightPosition, PointF mouthBottomPosition) {
        int mouthLeft = (int) mouthRightPosition.x;
        int mouthTop = (int) ((mouthLeftPosition.y + mouthRightPosition.y)/2 - ((mouthBottomPosition.y - (mouthLeftPosition.y + mouthRightPosition.y)/2)*0.625f));
        int mouthRight = (int) mouthLeftPosition.x;
        int mouthBottom = (int) (mouthBottomPosition.y);
        if (this.mouthIndex != -1 && stickerTypes.get(mouthIndex).equals("mouth")) {
            String stickerName = stickerNames.get(mouthIndex);
            // Only stickers listed in mouthStickerNames animate; others, such as moustache or
            // lips, keep their plain name and are drawn on every frame.
            int idx = mouthStickerNames.indexOf(stickerName);
            if (idx != -1){
                // Frame 0 uses the plain name and later frames append the counter, so ice_cream
                // shows ice_cream, ice_cream1, ice_cream2 and ice_cream3 as resetTask advances it.
                if (mouthCounter != 0) {
                    stickerName = stickerName + mouthCounter;
                }
                // One step is queued at a time, two seconds after a draw that finds none pending,
                // and each following step is queued by a later draw. When the counter reaches its
                // count (4 for every entry), nothing more is queued and the name is emptied. The
                // sticker then stays hidden on every draw until resetMouthTimer sets the counter
                // back to 0.
                if (!mouthPending) {
                    // Hàm đang chờ thì thôi
                    if (mouthCounter < mouthStickerCounts.get(idx)) {
                        mouthPending = true;
                        handler.postDelayed(resetTask, 2000);
                    } else {
                        mouthPending = false; stickerName = "";
                    }
                }
            }

            if (!stickerName.equals("")) {
                // The drawable is looked up by the possibly numbered name, so every image name in
                // a sticker's sequence must exist as a resource.
                int imageId = context.getResources().getIdentifier(stickerName, "drawable", context.getPackageName());
                Drawable imageDrawable = context.getResources().getDrawable(imageId);
                BitmapDrawable imageBitmap = (BitmapDrawable) imageDrawable;
                int imageWidth = imageBitmap.getBitmap().getWidth();
                int imageHeight = imageBitmap.getBitmap().getHeight();
                canvas.save();
                Rect mouthRect = new Rect(mouthLeft, mouthTop, mouthRight, mouthBottom);
                canvas.rotate((float) (angle * 180 / Math.PI), mouthRect.centerX(), mouthRect.centerY());
                // Placement is chosen by the selected sticker's base name, not by the numbered
                // image name. moustache is fitted to the box and then raised by offsetY times its
                // own fitted height.
                if (this.stickerNames.get(mouthIndex).equals("moustache")) {
                    mouthRect = this.fitRect(imageWidth, imageHeight, mouthRect, stickerScales.get(mouthIndex));
                    int offsetY = (int) (-stickerOffsetYs.get(mouthIndex) * mouthRect.height());
                    mouthRect = new Rect(mouthRect.left, mouthRect.top + offsetY, mouthRect.right, mouthRect.bottom + offsetY);
                    this.mouthRect = mouthRect;
                    imageDrawable.setBounds(mouthRect);
                }
                else if (this.stickerNames.get(mouthIndex).equals("lips")) {
                    // lips ignores the image's aspect ratio and uses fitLipsRect, then moves its
                    // top toward box.top + offsetY * boxHeight. With offsetY -0.5 and a box 65
                    // tall starting at 75, that is 75 - 32.5 = 42.5, and int truncation decides
                    // the final pixel.
                    this.mouthRect = this.fitLipsRect(mouthRect, stickerScales.get(mouthIndex));
                    int offsetY = (int) ((mouthRect.top + stickerOffsetYs.get(mouthIndex) * mouthRect.height()) - this.mouthRect.top);
                    mouthRect = new Rect(this.mouthRect.left, this.mouthRect.top + offsetY, this.mouthRect.right, this.mouthRect.bottom + offsetY);
                    this.mouthRect = mouthRect;
                    imageDrawable.setBounds(mouthRect);
                }
                else if (this.stickerNames.get(mouthIndex).equals("tongue") || this.stickerNames.get(mouthIndex).equals("pacifier")) {
                    // tongue and pacifier move down by offsetY times the fitted height, measured
                    // from the fitted box rather than from the mouth box.
                    mouthRect = this.fitRect(imageWidth, imageHeight, mouthRect, stickerScales.get(mouthIndex));
                    int offsetY = (int) (stickerOffsetYs.get(mouthIndex) * mouthRect.height());
                    mouthRect = new Rect(mouthRect.left, mouthRect.top + offsetY, mouthRect.right, mouthRect.bottom + offsetY);
                    this.mouthRect = mouthRect;
                    imageDrawable.setBounds(mouthRect);
                }
                else {
                    // All other mouth stickers, including every animated one, shift right by
                    // offsetX times the fitted width and have their top placed at box.top +
                    // offsetY * boxHeight. juice_glass, with offsetX 0.35 and a fitted width of
                    // 100, moves 35 px right.
                    this.mouthRect = this.fitRect(imageWidth, imageHeight, mouthRect, stickerScales.get(mouthIndex));
                    int offsetX = (int) (stickerOffsetXs.get(mouthIndex) * this.mouthRect.width());
                    int offsetY = (int) ((mouthRect.top + stickerOffsetYs.get(mouthIndex) * mouthRect.height()) - this.mouthRect.top);
                    mouthRect = new Rect(this.mouthRect.left + offsetX, this.mouthRect.top + offsetY, this.mouthRect.right + offsetX, this.mouthRect.bottom + offsetY);
                    this.mouthRect = mouthRect;
                    imageDrawable.setBounds(mouthRect);
                }
                imageDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * The nose box is 20% of the face width, centred on the nose-base x, and runs from the eyes'
     * mid height down to the nose base; a face 200 wide with the nose base at x 150 gives x
     * 130..170. The fitted image then moves down by offsetY times its own height, so larger
     * offsets sit lower.
     */
    private void drawNose(Canvas canvas, PointF position, PointF leftEyePosition, PointF rightEyePosition, float width) {
        int noseLeft = (int) (position.x - width * 0.2f / 2);
        int noseRight = (int) (position.x + width * 0.2f / 2);
        // The cast applies to the sum, so the halving is integer division: eye heights of 101 and
        // 104 give 205 / 2 = 102.
        int noseTop = (int) (leftEyePosition.y + rightEyePosition.y) / 2;
        int noseBottom = (int) position.y;
        if (this.noseIndex != -1 && stickerTypes.get(noseIndex).equals("nose")) {
             canvas.save();
             int imageId = context.getResources().getIdentifier(this.stickerNames.get(noseIndex), "drawable", context.getPackageName());
             Drawable imageDrawable = context.getResources().getDrawable(imageId);
             BitmapDrawable imageBitmap = (BitmapDrawable) imageDrawable;
             int imageWidth = imageBitmap.getBitmap().getWidth();
             int imageHeight = imageBitmap.getBitmap().getHeight();
             Rect noseRect = new Rect(noseLeft, noseTop, noseRight, noseBottom);
             canvas.rotate((float) (angle * 180 / Math.PI), noseRect.centerX(), noseRect.centerY());
             this.noseRect = fitRect(imageWidth, imageHeight, noseRect, stickerScales.get(noseIndex));
             int offsetY = (int) (stickerOffsetYs.get(noseIndex) * this.noseRect.height());
             this.noseRect = new Rect(this.noseRect.left, this.noseRect.top + offsetY, this.noseRect.right, this.noseRect.bottom + offsetY);
             imageDrawable.setBounds(this.noseRect);
             imageDrawable.draw(canvas);
             canvas.restore();
        }
    }

    /**
     * Landmark points are mapped with translateX and translateY and face sizes with scaleX and
     * scaleY, and every helper below works only with the mapped values.
     */
    @Override
    public void draw(Canvas canvas) {
        // Reading the volatile field once keeps every landmark in this frame from the same
        // FaceData, even if setFace runs in the meantime.
        FaceData face = this.face;
        if (face == null) {
            return;
        }
        PointF facePosition = face.getPosition();
        PointF leftEyePosition = face.getLeftEyePosition();
        PointF rightEyePosition = face.getRightEyePosition();
        PointF noseBasePosition = face.getNoseBasePosition();
        PointF mouthLeftPosition = face.getMouthLeftPosition();
        PointF mouthBottomPosition = face.getMouthBottomPosition();
        PointF mouthRightPosition = face.getMouthRightPosition();

        // Face center in view coordinates
        float x = translateX(facePosition.x + face.getWidth() / 2);
        float y = translateY(facePosition.y + face.getHeight() / 2);
        PointF faceCenterPoint = new PointF(x, y);
        float width = scaleX(face.getWidth());
        float height = scaleY(face.getHeight());

        PointF leftEyePoint = new PointF(translateX(leftEyePosition.x), translateY(leftEyePosition.y));
        PointF rightEyePoint = new PointF(translateX(rightEyePosition.x), translateY(rightEyePosition.y));
        PointF noseBasePoint = new PointF(translateX(noseBasePosition.x), translateY(noseBasePosition.y));
        PointF mouthLeft = new PointF(translateX(mouthLeftPosition.x), translateY(mouthLeftPosition.y));
        PointF mouthRight = new PointF(translateX(mouthRightPosition.x), translateY(mouthRightPosition.y));
        PointF mouthBottom = new PointF(translateX(mouthBottomPosition.x), translateY(mouthBottomPosition.y));
        // The eye radius is 0.225 of the distance between the mapped eye points; eyes 100 px apart
        // give a radius of 22.5, so each eye box in drawEyes is about 45 px square.
        float eyeDistance = (float) Math.sqrt((rightEyePoint.x - leftEyePoint.x) * (rightEyePoint.x - leftEyePoint.x)
                + (rightEyePoint.y - leftEyePoint.y) * (rightEyePoint.y - leftEyePoint.y));
        float radius = eyeDistance * 0.225f;
        // atan2 of the right-to-left eye vector is near 0 only when the left-eye point lies to the
        // right of the right-eye point, the layout the eye and mouth boxes rely on. Beyond ±60
        // degrees (PI / 3) this frame draws nothing, and every stored rect keeps its previous
        // value.
        angle = (float) Math.atan2(leftEyePoint.y - rightEyePoint.y, leftEyePoint.x - rightEyePoint.x);
        // Stop drawing if angle not good for facesticker
        if (angle >= Math.PI / 3 || angle <= -Math.PI / 3) {
            return;
        }
        // The helpers run in this order and each one saves and restores the canvas itself, so one
        // sticker's rotation never carries into the next; later stickers paint over earlier ones,
        // with the mouth painted last.
        drawEyes(canvas, leftEyePoint, rightEyePoint, radius);
        drawNose(canvas, noseBasePoint,leftEyePoint, rightEyePoint, width);
        drawHead(canvas, faceCenterPoint, width, height);
        drawMouth(canvas, mouthLeft, mouthRight, mouthBottom);
    }

    /**
     * Each stored box that contains the point sets its slot's index to -1 and clears that slot's
     * boxes, so the sticker disappears on the next draw. Where boxes overlap, one touch can clear
     * several slots, but the return value is the last category matched in the order head, eyes,
     * nose, mouth, or an empty string for no hit. The point is cast to int and compared with the
     * boxes as they were before rotation.
     */
    public String hitTest(float x, float y) {
        String hitCategory = "";
        // A hit clears all three head boxes, so the horn checks that follow cannot match the same
        // slot again; the eye checks rely on the same clearing.
        if (hatRect != null && hatRect.contains((int) x, (int) y)) {
            hitCategory = "head";
            headIndex = -1;
            hornLeftRect = null;
            hornRightRect = null;
            hatRect = null;
        }
        if (hornLeftRect != null && hornLeftRect.contains((int) x, (int) y)) {
            hitCategory = "head";
            headIndex = -1;
            hornLeftRect = null;
            hornRightRect = null;
            hatRect = null;
        }
        if (hornRightRect != null && hornRightRect.contains((int) x, (int) y)) {
            hitCategory = "head";
            headIndex = -1;
            hornLeftRect = null;
            hornRightRect = null;
            hatRect = null;
        }
        // Eyes
        if (eyeLeftRect != null && eyeLeftRect.contains((int) x, (int) y)) {
            hitCategory = "eyes";
            eyesIndex = -1;
            eyeLeftRect = null;
            eyeRightRect = null;
            eyeRect = null;
        }
        if (eyeRightRect != null && eyeRightRect.contains((int) x, (int) y)) {
            hitCategory = "eyes";
            eyesIndex = -1;
            eyeLeftRect = null;
            eyeRightRect = null;
            eyeRect = null;
        }
        if (eyeRect != null && eyeRect.contains((int) x, (int) y)) {
            hitCategory = "eyes";
            eyesIndex = -1;
            eyeLeftRect = null;
            eyeRightRect = null;
            eyeRect = null;
        }
        // Nose
        if (noseRect != null && noseRect.contains((int) x, (int) y)) {
            hitCategory = "nose";
            noseIndex = -1;
            noseRect = null;
        }
        // Mouth
        if (mouthRect != null && mouthRect.contains((int) x, (int) y)) {
            hitCategory = "mouth";
            mouthIndex = -1;
            mouthRect = null;
        }
        return hitCategory;
    }

    /**
     * Cancels any queued step and returns to frame 0, so an animated mouth sticker starts over and
     * becomes visible again; every index setter calls this, whichever slot changes.
     */
    public void resetMouthTimer() {
        handler.removeCallbacks(resetTask);
        mouthPending = false; mouthCounter = 0;
    }

    /**
     * Scales the image so its width is scaleRatio times the box width, keeps its aspect ratio and
     * centres it on the box; the box height plays no part. A 200 x 100 image in a box 80 wide
     * centred at (100, 100) with ratio 1.5 becomes 120 x 60, giving left 40, top 70, right 160,
     * bottom 130.
     */
    public Rect fitRect(int width, int height, Rect rect, float scaleRatio)
    {
        float rectWidth = scaleRatio * rect.width();
        float scale = rectWidth / width;
        float scaledImageCenterX = rect.centerX();
        float scaledImageCenterY = rect.centerY();
        float scaledImageWidth = ((int) (width * scale));
        float scaledImageHeight = ((int) (height * scale));
        int left = (int) (scaledImageCenterX - scaledImageWidth / 2);
        int top = (int) (scaledImageCenterY - scaledImageHeight / 2);
        int right = (int) (rect.centerX() + scaledImageWidth / 2);
        int bottom = (int) (rect.centerY() + scaledImageHeight / 2);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Sizes the result from the mouth box alone, ignoring the drawable's own size: the width is
     * scaleRatio times the box width and the height is 1.4 * scaleRatio times the box height,
     * centred on the box. With ratio 1.2 and a 60 x 40 box the result is 72 x 67.
     */
    public Rect fitLipsRect(Rect rect, float scaleRatio)
    {
        float scaledImageWidth = (int) (rect.width() * scaleRatio);
        float scaledImageHeight = (int) (scaleRatio * 1.4 * rect.height());
        float scaledImageCenterX = rect.centerX();
        float scaledImageCenterY = rect.centerY();
        int left = (int) (scaledImageCenterX - scaledImageWidth / 2);
        int top = (int) (scaledImageCenterY - scaledImageHeight / 2);
        int right = (int) (rect.centerX() + scaledImageWidth / 2);
        int bottom = (int) (rect.centerY() + scaledImageHeight / 2);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Clearing the eye boxes stops hitTest from matching a sticker that is no longer drawn; the
     * new index takes effect on the next draw.
     */
    public void setEyesIndex(int index) {
        this.eyesIndex = index;
        eyeLeftRect = null; eyeRightRect = null; eyeRect = null;
        resetMouthTimer();
    }

    /**
     * Works like setEyesIndex for the head slot, clearing both horn boxes and the hat box.
     */
    public void setHeadIndex(int index) {
        this.headIndex = index;
        hornLeftRect = null; hornRightRect = null; hatRect = null;
        resetMouthTimer();
    }

    /**
     * Changing the mouth sticker restarts the image sequence at 0, so a new animated sticker
     * begins from its first image.
     */
    public void setMouthIndex(int index) {
        this.mouthIndex = index;
        resetMouthTimer();
    }

    public void setNoseIndex(int index) {
        this.noseIndex = index;
        resetMouthTimer();
    }

    /**
     * Stores the face for the next draw and then calls postInvalidate; passing null makes draw
     * paint nothing.
     */
    void setFace(FaceData face) {
        this.face = face;
        postInvalidate();
    }
}
