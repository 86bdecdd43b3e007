/*
 * Custom view for a coloring canvas: finger strokes are painted into an off-screen bitmap, and a
 * black outline layer, built from a processed photo or edited by hand, sits above the coloring.
 * Public setters only raise flags, and the bitmap work waits for onDraw, which runs at most one
 * pending step per draw before painting the off-screen bitmap, the stroke in progress and, unless
 * outlines are being edited, the outline layer. The off-screen bitmap and its canvas are created
 * on the first size change, and the outline, coloring and resized photo bitmaps all use that first
 * width and height. Photo and outline steps convert bitmaps to OpenCV matrices, build a mask of
 * dark pixels and turn it back into a transparent outline bitmap.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import bitasobhani.smartgamesforlittlekids.R;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DrawView extends View {

    /**
     * Photo outline cutoff: photoProcessing thresholds at detailThreshold * 12 - 5, which is 235
     * for the value 20, so a higher value keeps more gray pixels as lines.
     */
    private final static float detailThreshold = 20;
    private final Context context;
    /**
     * True until the first onSizeChanged creates the off-screen bitmap; later size changes leave
     * the bitmap and canvasW/canvasH untouched.
     */
    private boolean isStart;
    /**
     * While true the outline lives in canvasBitmap as editable strokes, so onDraw,
     * initializeBlankDrawing and prepareSaveLastDrawing stop layering outlineBitmap on top.
     */
    private boolean isEditingOutlines;
    /**
     * One-shot requests consumed by onDraw, each cleared by the step it triggers; onDraw checks
     * them in the order photo, edit start, edit end, blank start.
     */
    private boolean isBlankDrawingStart;
    private boolean isEditingOutlinesStart;
    private boolean isEditingOutlinesEnd;
    private boolean shouldProcessPhoto;
    private int paintColor;
    private float brushSize;
    private Path drawPath;
    private Paint drawPaint;
    private Paint canvasPaint;
    private Canvas drawCanvas;
    /**
     * Off-screen layer holding committed strokes; drawCanvas draws into it and onDraw shows it
     * first.
     */
    private Bitmap canvasBitmap;
    /**
     * Outline layer: black pixels with alpha 255 where lines are, fully transparent elsewhere;
     * null until a photo is processed or an outline edit ends.
     */
    private Bitmap outlineBitmap;
    /**
     * Coloring saved when outline editing starts, with the old outline cut out; redrawn under the
     * new outline when editing ends.
     */
    private Bitmap drawingBitmap;
    /**
     * Mutable copy of the photo passed to setOriginalBitmap; resized and processed on the next
     * draw.
     */
    private Bitmap originalBitmap;
    private int canvasW, canvasH;

    public DrawView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        setupDrawing();
    }

    private void setupDrawing() {
        isStart = true;
        isEditingOutlines = false;
        isBlankDrawingStart = true;
        shouldProcessPhoto = false;
        originalBitmap = null;

        paintColor = 0xFF000000;

        brushSize = getResources().getInteger(R.integer.small_size);

        drawPath = new Path();

        drawPaint = new Paint();

        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        // Round joins and caps make finger paths draw as smooth lines with rounded ends.
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);

        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    // Builds the outline bitmap: pixels darker than 245 in any channel become opaque, the rest transparent.
    public void cvMatSetAlpha(Mat mat) {
        // Expands the one-channel input to three channels in place, so the caller's matrix
        // changes; the input must be one-channel gray and canvasW by canvasH, since matToBitmap
        // below needs matching dimensions.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_GRAY2BGR);
        List<Mat> lRgba = new ArrayList<>(4);
        Core.split(mat, lRgba);

        // Starting from zeros leaves the color channels black, so only the alpha plane set below
        // decides which outline pixels show.
        Mat dest = Mat.zeros(mat.rows(), mat.cols(), CvType.CV_8UC4);
        List<Mat> lDest = new ArrayList<>(4);
        Core.split(dest, lDest);

        Mat alphaMask1 = new Mat();
        Mat alphaMask2 = new Mat();
        Mat alphaMask3 = new Mat();

        // compare writes 255 where the channel is below 245 and 0 elsewhere, which is already a
        // usable alpha value; e.g. a pixel of 30 becomes 255 (opaque black), one of 250 becomes 0.
        Core.compare(lRgba.get(0), new Mat(mat.rows(), mat.cols(), CvType.CV_8UC1, new Scalar(245)), alphaMask1, Core.CMP_LT);
        Core.compare(lRgba.get(1), new Mat(mat.rows(), mat.cols(), CvType.CV_8UC1, new Scalar(245)), alphaMask2, Core.CMP_LT);
        Core.compare(lRgba.get(2), new Mat(mat.rows(), mat.cols(), CvType.CV_8UC1, new Scalar(245)), alphaMask3, Core.CMP_LT);

        Mat alphaMask12 = new Mat();
        Core.bitwise_or(alphaMask1, alphaMask2, alphaMask12);

        Mat alphaMask123 = new Mat();
        Core.bitwise_or(alphaMask12, alphaMask3, alphaMask123);

        // The alpha plane is swapped for the combined mask before the four planes are merged back.
        lDest.set(3, alphaMask123);

        Core.merge(lDest, dest);

        outlineBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dest, outlineBitmap);
    }

    public void editOutlineProcessing() {
        Mat m = new Mat();

        // bitmapToMat gives a four-channel RGBA matrix of the current canvas.
        Utils.bitmapToMat(canvasBitmap, m);

        if (outlineBitmap != null) {
            Mat o = new Mat();
            Utils.bitmapToMat(outlineBitmap, o);
            // Subtracts the outline per channel with 8-bit saturation: under a line a canvas pixel
            // (0,0,0,255) minus (0,0,0,255) becomes (0,0,0,0), while elsewhere (0,0,0,0) is
            // subtracted and the coloring stays as it was.
            Core.addWeighted(m, 1, o, -1, 0, m);
        }

        drawingBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(m, drawingBitmap);

        // Resets the canvas to white plus the current outline, so the user edits only the lines
        // while the coloring waits in drawingBitmap.
        initializeDrawingWithOutline();

        isEditingOutlines = true;
        // Clearing the request makes this run once; later draws skip it.
        isEditingOutlinesStart = false;
        invalidate();
    }

    public void endEditOutlineProcessing() {
        Mat m = new Mat();
        Utils.bitmapToMat(canvasBitmap, m);

        // The canvas now holds white plus the edited lines; the gray image goes to cvMatSetAlpha,
        // which turns every pixel darker than 245, new strokes included, into the new outline.
        Imgproc.cvtColor(m, m, Imgproc.COLOR_BGR2GRAY);

        cvMatSetAlpha(m);

        // Rebuilds the canvas in layers: white, then the saved coloring, then the new outline on
        // top.
        drawCanvas.drawColor(0xFFFFFFFF);

        if (drawingBitmap != null) {
            drawCanvas.drawBitmap(drawingBitmap, 0, 0, canvasPaint);
        }
        if (outlineBitmap != null) {
            drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }

        isEditingOutlines = false;
        isEditingOutlinesEnd = false;
        invalidate();
    }

    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    public void initializeBlankDrawing() {
        // Gives the fresh canvas a white background on the first draw; the outline is baked in
        // only when not editing.
        drawCanvas.drawColor(0xFFFFFFFF);

        if ((outlineBitmap != null) && (!isEditingOutlines)) {
            drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
        isBlankDrawingStart = false;
        invalidate();
    }

    public void initializeDrawingWithOutline() {
        // Erases all coloring and strokes, leaving white plus the outline if one exists.
        drawCanvas.drawColor(0xFFFFFFFF);
        if (outlineBitmap != null) {
            drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the first set request in this chain runs on a given draw; each step calls
        // invalidate, so any request still set runs on a later draw.
        if (shouldProcessPhoto) {
            // Letterboxes the photo to the canvas size so the outline matrix matches canvasW by
            // canvasH.
            Bitmap resizedBitmap = resize(originalBitmap, canvasW, canvasH);
            photoProcessing(resizedBitmap);
        } else if (isEditingOutlinesStart) {
            editOutlineProcessing();
        } else if (isEditingOutlinesEnd) {
            endEditOutlineProcessing();
        } else if (isBlankDrawingStart) {
            initializeBlankDrawing();
        }

        // Paint order: committed canvas, the stroke still under the finger, then the outline above
        // both so coloring never hides the lines while not editing.
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        canvas.drawPath(drawPath, drawPaint);

        if ((outlineBitmap != null) && (!isEditingOutlines)) {
            canvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size counts; later calls keep the existing bitmap and strokes, so a
        // resize does not scale the drawing.
        if (isStart) {
            canvasW = w;
            canvasH = h;
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
            isStart = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX, touchY;
        touchX = event.getX();
        touchY = event.getY();

        // Path coordinates are view coordinates, which line up with canvasBitmap pixels because
        // the bitmap was made at the view's first size.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger commits the finished path into canvasBitmap and resets it, so
                // onDraw stops drawing it separately.
                drawPath.lineTo(touchX, touchY);
                drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without being committed.
                drawPath.reset();
                break;
            default:
                // Other actions are not consumed and trigger no redraw.
                return false;
        }

        invalidate();
        return true;
    }

    // Turns the photo into a sketch-like outline: the gray image is divided by its smoothed inverse, then thresholded.
    public void photoProcessing(Bitmap bitmap) {
        Mat image = new Mat();
        Utils.bitmapToMat(bitmap, image);

        // Gray conversion leaves one channel, which the arithmetic below needs to match the
        // one-channel constant matrices.
        Imgproc.cvtColor(image, image, Imgproc.COLOR_BGR2GRAY);
        Mat gray = new Mat();
        // Inverts the gray image: gray = 255 - image.
        Core.subtract(new Mat(image.rows(), image.cols(), CvType.CV_8UC1, new Scalar(255)), image, gray);
        Mat smooth = new Mat();
        Size ksize = new Size(21, 21);
        // With sigma 0, OpenCV derives sigma from the 21 by 21 kernel size.
        Imgproc.GaussianBlur(gray, smooth, ksize, 0, 0);
        Mat sketch = new Mat();
        Core.subtract(new Mat(image.rows(), image.cols(), CvType.CV_8UC1, new Scalar(255)), smooth, sketch);
        // Divides the image by (255 - blurred inverse) with scale 256, saturated to 255: with a
        // denominator of 200, a pixel of 200 gives 256, clipped to 255 (white), while a darker
        // edge pixel of 100 gives 128; a zero denominator gives 0 under OpenCV's divide.
        Core.divide(image, sketch, image, 256);
        // Pixels above 235 become 255 and the rest 0, so the 128 edge from the example turns black
        // and becomes an outline pixel in cvMatSetAlpha.
        Imgproc.threshold(image, image, detailThreshold * 12 - 5, 255, Imgproc.THRESH_BINARY);

        cvMatSetAlpha(image);

        // Replaces any previous drawing with the new outline; the request is then cleared so the
        // next draw does not reprocess.
        initializeDrawingWithOutline();
        shouldProcessPhoto = false;
        invalidate();
    }

    public void prepareSaveLastDrawing() {
        // Bakes the outline into canvasBitmap when not editing, so getCanvasBitmap returns the
        // drawing with its lines.
        drawCanvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        if ((outlineBitmap != null) && (!isEditingOutlines)) {
            drawCanvas.drawBitmap(outlineBitmap, 0, 0, canvasPaint);
        }
    }

    /**
     * Fits the image inside maxWidth by maxHeight without distortion and centers it on a white
     * bitmap of exactly that size; e.g. 1000x500 into 800x600 gives ratio min(0.8, 1.2) = 0.8, an
     * 800x400 image placed at (0, 100).
     */
    public Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        float scaleWidth = ((float) maxWidth) / imgWidth;
        float scaleHeight = ((float) maxHeight) / imgHeight;

        float ratio = Math.min(scaleWidth, scaleHeight);

        // Casting truncates, so the scaled size can fall a pixel short of the bound, leaving a
        // thin white margin.
        int newWidth = (int) (imgWidth * ratio);
        int newHeight = (int) (imgHeight * ratio);
        Bitmap scaledImg = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);

        Bitmap finalImg = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImg);
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawBitmap(scaledImg, (maxWidth - newWidth) / 2.0f,
                (maxHeight - newHeight) / 2.0f, canvasPaint);
        return finalImg;
    }

    public void setBrushSize(float newSize) {
        // Converts dp to pixels for the current density, e.g. 10 dp at density 2.0 gives a 20 px
        // stroke; the width applies to the stroke in progress and later ones, not to strokes
        // already committed.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                newSize, getResources().getDisplayMetrics());
        drawPaint.setStrokeWidth(brushSize);
    }

    public void setColor(String newColor) {
        invalidate();
        // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for an unknown string, leaving the previous color in place.
        paintColor = Color.parseColor(newColor);
        drawPaint.setColor(paintColor);
    }

    public void setIsEditingOutlinesEnd(boolean isEditingOutlinesEnd) {
        // Only raises the request; endEditOutlineProcessing runs on the next draw, and nothing
        // here schedules that draw.
        this.isEditingOutlinesEnd = isEditingOutlinesEnd;
    }

    public void setIsEditingOutlinesStart(boolean isEditingOutlinesStart) {
        // Only raises the request; editOutlineProcessing runs on the next draw, and nothing here
        // schedules that draw.
        this.isEditingOutlinesStart = isEditingOutlinesStart;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        // Keeps a mutable ARGB_8888 copy, so later changes to the caller's bitmap do not affect
        // processing.
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Clears every other pending request so none of them runs on a later draw after the photo
        // is processed.
        isEditingOutlines = false;
        isEditingOutlinesStart = false;
        isEditingOutlinesEnd = false;
        isBlankDrawingStart = false;
        shouldProcessPhoto = true;

        invalidate();
    }
}
