package com.selnotro.atwork.modules.common.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.selnotro.atwork.modules.common.fragment.CameraPreviewFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The camera screen (CameraPreviewFragment); it answers RESULT_OK with the photo's path
 * (PhotoPreviewActivity.DATA_IMAGE_PATH) once the user keeps a photo.
 */
public class WorkPlusCameraActivity extends SingleFragmentActivity {

    /** Gets the touches on the screen, for focusing. */
    public interface CameraCallback {
        void onCameraTouch(MotionEvent event);
    }

    private CameraCallback mCameraCallback;

    public static Intent newIntent(Context context) {
        return new Intent(context, WorkPlusCameraActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new CameraPreviewFragment();
    }

    /**
     * Only one callback is held: a new one replaces the old, and null stops the forwarding.
     */
    public void setCameraCallback(CameraCallback callback) {
        mCameraCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch on the whole screen reaches the callback before any view sees it. The
        // callback cannot consume it, since normal dispatch always runs afterwards.
        if (mCameraCallback != null) {
            mCameraCallback.onCameraTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
