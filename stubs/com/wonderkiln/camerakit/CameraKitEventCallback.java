/* Stand-in for CameraKit's one-shot capture callback: see CameraView. */
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T extends CameraKitEvent> {
    void callback(T event);
}
