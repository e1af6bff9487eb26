package com.selnotro.atwork.component.camera;

import android.hardware.Camera;

/**
 * What a CameraView asks of its host: which camera to use, where photos go, and the camera's
 * parameters before the preview starts.
 */
public interface CameraController {

    boolean isUseFrontCamera();

    /** The folder the photos are written to. */
    java.io.File getPhotoDirectory();

    /**
     * Gets the opened camera's current parameters; what it returns is set on the camera before the
     * preview starts.
     */
    Camera.Parameters adjustParameters(Camera.Parameters params);
}
