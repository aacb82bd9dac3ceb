/*
 * Front-camera preview added straight to the window manager as an overlay in the top end corner.
 * show and hide add or remove the view only when its attachment state calls for it, so repeated
 * calls do nothing. The surface callbacks own the camera: surfaceCreated opens the first
 * front-facing camera and starts the preview, and surfaceDestroyed stops and releases it.
 */
package com.galrerel.rec.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * A floating preview of the front camera in the top corner, so the user can be recorded too.
 * The camera is held only while the preview's surface exists.
 */
public class CameraFloatingView extends SurfaceView implements SurfaceHolder.Callback {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private Camera camera;

    public CameraFloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float density = context.getResources().getDisplayMetrics().density;
        // dp become pixels through density, e.g. at density 2.0 the 96 by 128 dp view is 192 by
        // 256 px.
        layoutParams = ViewUtils.overlayParams(Gravity.TOP | Gravity.END, (int) (96 * density), (int) (128 * density));
        getHolder().addCallback(this);
    }

    public void show() {
        if (getParent() == null) {
            windowManager.addView(this, layoutParams);
        }
    }

    public void hide() {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
    }

    public void destroy() {
        // Removing the view destroys its surface, which releases the camera through
        // surfaceDestroyed.
        hide();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first front camera; with none, camera stays null and the surface
        // shows nothing.
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(i);
            }
        }
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                // A failed preview setup still leaves camera set, so surfaceDestroyed releases it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so the next surfaceCreated opens a camera again.
            camera = null;
        }
    }
}
