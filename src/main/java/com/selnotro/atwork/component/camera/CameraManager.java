package com.selnotro.atwork.component.camera;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;

/**
 * The usual host of a CameraView: the back camera unless told otherwise, photos into the folder
 * it is given (made if missing), the camera's parameters as they are.
 */
public class CameraManager implements CameraController {

    private final File mPhotoDirectory;
    private boolean mUseFrontCamera;

    /**
     * The context is not kept. The folder and any missing parents are made here; an existing
     * folder is left as it is.
     */
    public CameraManager(Context context, File photoDirectory) {
        mPhotoDirectory = photoDirectory;
        mPhotoDirectory.mkdirs();
    }

    /**
     * Read only when a CameraView's host is set, so a later change does not move an open view.
     */
    public void setUseFrontCamera(boolean useFrontCamera) {
        mUseFrontCamera = useFrontCamera;
    }

    @Override
    public boolean isUseFrontCamera() {
        return mUseFrontCamera;
    }

    @Override
    public File getPhotoDirectory() {
        return mPhotoDirectory;
    }

    @Override
    public Camera.Parameters adjustParameters(Camera.Parameters params) {
        // Returned unchanged, so the camera keeps its own defaults.
        return params;
    }
}
