/* Stand-in for a CameraKit error event: see CameraView. */
package com.wonderkiln.camerakit;

public class CameraKitError extends CameraKitEvent {

    public CameraKitError(String message) {
        super(message);
    }
}
