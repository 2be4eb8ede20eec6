/* Stand-in for a captured CameraKit image: see CameraView. */
package com.wonderkiln.camerakit;

public class CameraKitImage extends CameraKitEvent {

    private final byte[] jpeg;

    public CameraKitImage(byte[] jpeg) {
        super("image");
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
