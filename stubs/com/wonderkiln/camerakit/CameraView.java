/*
 * Stand-in for the CameraKit camera view, which is not served here; no device camera is rebuilt. The view is an
 * empty frame: starting it tells the camera listener that the camera cannot be opened, and each image or video
 * capture ends in a CameraKitError ("no camera") sent to the CameraKit listeners.
 */
package com.wonderkiln.camerakit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final int FACING_BACK = 0;
    private static final int FACING_FRONT = 1;

    /** Camera state: the camera could not be opened, or it is open. */
    public abstract static class CameraListener {
        public void onCameraError() {
        }

        public void onCameraOpened() {
        }
    }

    private final List<CameraKitEventListener> listeners = new ArrayList<>();
    private CameraListener cameraListener;
    private int facing = FACING_BACK;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (cameraListener != null) {
            cameraListener.onCameraError();
        }
        reportError("No camera to open (facing " + facing + ")");
    }

    public void stop() {
    }

    public int toggleFacing() {
        facing = facing == FACING_BACK ? FACING_FRONT : FACING_BACK;
        return facing;
    }

    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        reportError("No camera to capture an image");
    }

    public void captureVideo(File videoFile) {
        reportError("No camera to record " + videoFile);
    }

    public void stopVideo() {
    }

    private void reportError(String message) {
        CameraKitError error = new CameraKitError(message);
        for (CameraKitEventListener listener : listeners) {
            listener.onError(error);
        }
    }
}
