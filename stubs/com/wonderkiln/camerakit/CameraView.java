/*
 * Stand-in for the CameraKit camera view, which is not served here; no device camera is rebuilt. The view is an
 * empty frame whose camera opens at once: a picture taken is a small grey JPEG, handed to the capture callback and to
 * the CameraKit listeners; a recorded video is the file it was asked to record into, holding no frames, handed to the
 * listeners when the recording stops.
 */
package com.wonderkiln.camerakit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final int FACING_BACK = 0;
    private static final int FACING_FRONT = 1;
    /** the picture the camera takes: 8 by 8 grey pixels */
    private static final String PICTURE = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcp"
            + "LDAxNDQ0Hyc5PTgyPC4zNDL/wAALCAAIAAgBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgED"
            + "AwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RF"
            + "RkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJ"
            + "ytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/APn+v//Z";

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
    private File videoFile;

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
            cameraListener.onCameraOpened();
        }
    }

    public void stop() {
    }

    public int toggleFacing() {
        facing = facing == FACING_BACK ? FACING_FRONT : FACING_BACK;
        return facing;
    }

    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        CameraKitImage image = new CameraKitImage(Base64.decode(PICTURE, Base64.DEFAULT));
        if (callback != null) {
            callback.callback(image);
        }
        for (CameraKitEventListener listener : listeners) {
            listener.onImage(image);
        }
    }

    public void captureVideo(File videoFile) {
        this.videoFile = videoFile;
    }

    public void stopVideo() {
        File file = videoFile;
        videoFile = null;
        try {
            if (file == null || !file.createNewFile() && !file.isFile()) {
                throw new IOException("Cannot record into " + file);
            }
        } catch (IOException e) {
            for (CameraKitEventListener listener : listeners) {
                listener.onError(new CameraKitError(e.getMessage()));
            }
            return;
        }
        CameraKitVideo video = new CameraKitVideo(file);
        for (CameraKitEventListener listener : listeners) {
            listener.onVideo(video);
        }
    }
}
