/*
 * Stand-in for the Android part of OpenCV (see OpenCVLoader): copies pixels between a Bitmap and
 * a Mat in Java.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * The bitmap's pixels into mat, as an RGBA CV_8UC4 Mat of the same size.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * A gray CV_8UC1, RGB CV_8UC3 or RGBA CV_8UC4 Mat into a bitmap of the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int at = i * channels;
            int red = data[at] & 0xff;
            int green = channels == 1 ? red : data[at + 1] & 0xff;
            int blue = channels == 1 ? red : data[at + 2] & 0xff;
            int alpha = channels == 4 ? data[at + 3] & 0xff : 0xff;
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
