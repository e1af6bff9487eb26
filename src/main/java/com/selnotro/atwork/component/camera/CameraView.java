package com.selnotro.atwork.component.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera's preview on its host's surface, and taking a photo: the JPEG goes into the host's
 * photo folder and the listener gets the file. The flash light, the side of the camera and focus
 * on a touch can be changed.
 */
public class CameraView extends FrameLayout {

    /** Gets the file of each photo taken, on the main thread. */
    public interface PictureTakeListener {
        void onPictureTaken(File file);
    }

    private CameraController mHost;
    private SurfaceView mSurfaceView;
    private PictureTakeListener mListener;
    private Camera mCamera;
    /**
     * The side last opened; onResume reopens this side, so a switch outlives a pause.
     */
    private boolean mFrontFacing;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CameraView(Context context) {
        super(context);
    }

    public void setHost(CameraController host, SurfaceView surfaceView) {
        mHost = host;
        mSurfaceView = surfaceView;
        // Only the starting side comes from the host; later switches are kept here.
        mFrontFacing = host.isUseFrontCamera();
    }

    public void setOnPictureTakeListener(PictureTakeListener listener) {
        mListener = listener;
    }

    /** Opens the camera and shows its preview. */
    public void onResume() {
        open(mFrontFacing);
    }

    /** Lets the camera go. */
    public void onPause() {
        release();
    }

    /**
     * With no camera on that side it returns false and leaves the open camera running.
     */
    private boolean open(boolean front) {
        int id = CameraConfig.getCameraId(front);
        if (id < 0) {
            return false;
        }
        // The current camera is let go before the new one opens, so a failed open leaves none
        // open.
        release();
        try {
            mCamera = Camera.open(id);
            mCamera.setParameters(mHost.adjustParameters(mCamera.getParameters()));
            SurfaceHolder holder = mSurfaceView.getHolder();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // Recorded only on success, so after a failed switch onResume reopens the earlier
            // side.
            mFrontFacing = front;
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtil.e("CameraView", "camera not opened: " + e.getMessage());
            release();
            return false;
        }
    }

    private void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Focuses before the photo, where the camera can. */
    public void prepareTakePicture() {
        if (mCamera != null) {
            // With a null callback the camera focuses but nothing is told when it is done.
            mCamera.autoFocus(null);
        }
    }

    /**
     * Takes a photo; autoFocus focuses first, shutterSound plays the shutter. The listener gets
     * the JPEG's file once it is written.
     */
    public void takePicture(boolean autoFocus, boolean shutterSound) {
        if (mCamera == null) {
            return;
        }
        mCamera.enableShutterSound(shutterSound);
        if (autoFocus) {
            // The photo is taken in the focus callback whether focusing succeeded or not.
            mCamera.autoFocus((success, camera) -> shoot());
        } else {
            shoot();
        }
    }

    private void shoot() {
        // The preview stops once a photo is taken, so both paths below restart it.
        mCamera.takePicture(null, null, (data, camera) -> {
            // Named by the clock in milliseconds; a second photo in the same millisecond gets the
            // same name and overwrites the first.
            File file = new File(mHost.getPhotoDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                LogUtil.e("CameraView", "photo not saved: " + e.getMessage());
                camera.startPreview();
                // A photo that could not be written reaches no listener.
                return;
            }
            camera.startPreview();
            if (mListener != null) {
                // The listener is always called on the main thread, through the handler.
                mMainHandler.post(() -> mListener.onPictureTaken(file));
            }
        });
    }

    /** Turns the flash light off when it was on, else on. */
    public void switchLighter(boolean wasOn) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // The caller passes the current state, which is not read from the camera; torch keeps the
        // light on steadily.
        parameters.setFlashMode(wasOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(parameters);
    }

    /** Uses the front or the back camera; false when the phone has no camera on that side. */
    public boolean switchCamera(boolean front) {
        // Reopens the camera even when that side is already in use.
        return open(front);
    }

    /** A touch on the preview focuses the camera. */
    public void handleTouchEvent(MotionEvent event) {
        if (mCamera != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // A running focus is cancelled first so each press starts a new one; moves and
            // releases are ignored.
            mCamera.cancelAutoFocus();
            mCamera.autoFocus(null);
        }
    }
}
