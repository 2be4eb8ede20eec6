/* libyuvOperator: the camera pipeline's native library, which StoriesCameraFragment loads before the camera opens.
   The app calls none of its functions; the camera here is CameraKit's stand-in, which needs none. */
