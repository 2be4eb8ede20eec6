/* Stand-in for a CameraKit event: see CameraView. */
package com.wonderkiln.camerakit;

public class CameraKitEvent {

    private final String message;

    public CameraKitEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
