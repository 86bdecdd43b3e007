package org.cocos2dx.cpp.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows the camera preview on a surface below its other children (the graphic overlay).
 */
public class CameraSourcePreview extends FrameLayout {
    private final SurfaceView mSurfaceView;
    private a2.a_2 mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, 0);
    }

    /**
     * Starts the camera source on this preview's surface and tells the overlay the size and facing
     * of its frames. In portrait the frames are turned, so their width and height swap.
     */
    public void start(a2.a_2 cameraSource, GraphicOverlay overlay) throws IOException {
        stop();
        mCameraSource = cameraSource;
        cameraSource.start(mSurfaceView.getHolder());
        Size size = cameraSource.getPreviewSize();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            overlay.setCameraInfo(size.getHeight(), size.getWidth(), cameraSource.getCameraFacing());
        } else {
            overlay.setCameraInfo(size.getWidth(), size.getHeight(), cameraSource.getCameraFacing());
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
            mCameraSource = null;
        }
    }
}
