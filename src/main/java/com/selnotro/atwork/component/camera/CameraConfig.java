package com.selnotro.atwork.component.camera;

import android.hardware.Camera;

/**
 * The phone's cameras: the id of its back and its front camera (-1 when it has none).
 */
public class CameraConfig {

    public static int backCameraId = -1;
    public static int frontCameraId = -1;

    /** Looks the cameras up. */
    public static void initConfiguration() {
        // Reset first, so a repeated lookup does not keep ids from an earlier one.
        backCameraId = -1;
        frontCameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // The first camera found on each side wins; later cameras facing the same way are
            // skipped.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0) {
                frontCameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId < 0) {
                backCameraId = i;
            }
        }
    }

    /** The id of the camera of that side, or -1. */
    public static int getCameraId(boolean front) {
        return front ? frontCameraId : backCameraId;
    }
}
