/* Stand-in for a recorded CameraKit video: see CameraView. */
package com.wonderkiln.camerakit;

import java.io.File;

public class CameraKitVideo extends CameraKitEvent {

    private final File videoFile;

    public CameraKitVideo(File videoFile) {
        super("video");
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }
}
