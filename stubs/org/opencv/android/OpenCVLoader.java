/*
 * Stand-in for the Android part of OpenCV, whose native libraries run only on Android: the
 * OpenCV of org.openpnp:opencv is loaded instead, with its natives for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {

    /**
     * Loads OpenCV's natives and answers whether it could.
     */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
