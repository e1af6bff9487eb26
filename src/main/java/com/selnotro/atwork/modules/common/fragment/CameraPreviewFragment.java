/*
 * A full-screen camera screen hosted by WorkPlusCameraActivity. It builds a CameraView over the
 * layout's SurfaceView, wires buttons for shutter, close, flash and front or back camera, and
 * passes the activity's touch events to the camera view. A taken photo goes through onPictureTaken
 * to a media-scanner broadcast and then to PhotoPreviewActivity under request code 21. If the
 * preview returns RESULT_OK, its data becomes the activity's result and the activity finishes.
 * Flash and facing state live in the fragment's own fields, and the camera view follows the
 * fragment's resume and pause.
 */
package com.selnotro.atwork.modules.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.camera.CameraConfig;
import com.selnotro.atwork.component.camera.CameraController;
import com.selnotro.atwork.component.camera.CameraManager;
import com.selnotro.atwork.component.camera.CameraView;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.ClickUtil;
import com.selnotro.atwork.modules.common.activity.PhotoPreviewActivity;
import com.selnotro.atwork.modules.common.activity.WorkPlusCameraActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;

public class CameraPreviewFragment extends BaseFragment implements CameraView.PictureTakeListener, WorkPlusCameraActivity.CameraCallback {

    private static final String TAG = "e";

    private Activity mActivity;
    private CameraView cameraView;
    private ImageView takePhotoButton;
    private CameraController cameraController;
    private TextView closeButton;
    private LinearLayout lighterSwitcher;
    private TextView lighterStatus;
    private ImageView cameraSwitcher;
    private boolean lighterOn = false;
    private SurfaceView mSurfaceView;
    private boolean frontFacing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cameraController = new CameraManager(activity, new File(AppConfigUtil.getInstance().getImageDirPath(activity)));
        mActivity = activity;

        ((WorkPlusCameraActivity) mActivity).setCameraCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera_preview, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
    }

    /**
     * cameraView is created in initViews, so onResume and onPause rely on the views having been
     * set up first.
     */
    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }

    @Override
    public void onPictureTaken(final File file) {
        takePhotoButton.setClickable(true);
        scanAndPreview(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A preview closed with RESULT_CANCELED leaves this camera screen open, so another photo
        // can be taken.
        if (requestCode == 21 && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Pass the preview's data up and close. Other request and result codes are ignored.
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
            return;
        }
    }

    /**
     * The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with the file's Uri asks the system media
     * scanner to index the new photo; it is sent through the application context, not the
     * activity.
     */
    private void scanAndPreview(File file) {
        Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        AtworkApplication.appContext.sendBroadcast(intent);

        openPhotoPreview(file);
    }

    private void openPhotoPreview(File file) {
        // Request code 21 is the same value onActivityResult checks, so the two must change
        // together.
        startActivityForResult(PhotoPreviewActivity.createIntent(mActivity, file.getAbsolutePath()), 21);
    }

    @Override
    protected void initViews(View v) {
        mSurfaceView = (SurfaceView) v.findViewById(R.id.sv);
        // The CameraView is made in code and added to the preview panel. Its host gets the
        // layout's SurfaceView and a PreviewCameraHost built at this point, so the host reads
        // frontFacing as it is now.
        cameraView = new CameraView(mActivity);
        cameraView.setHost(new PreviewCameraHost(mActivity), mSurfaceView);
        cameraView.setOnPictureTakeListener(this);
        FrameLayout previewPanel = (FrameLayout) v.findViewById(R.id.panel_camera_preview);
        previewPanel.addView(cameraView);
        takePhotoButton = (ImageView) v.findViewById(R.id.button_take_photo);
        closeButton = (TextView) v.findViewById(R.id.close_camera);
        lighterSwitcher = (LinearLayout) v.findViewById(R.id.camera_lighter_switcher);
        lighterStatus = (TextView) v.findViewById(R.id.camera_lighter_status);
        cameraSwitcher = (ImageView) v.findViewById(R.id.camera_switcher);
    }

    private void bindListeners() {
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == cameraView) {
                    return;
                }

                // 2 秒点击间隔
                if (ClickUtil.isFastClick(2000)) {
                    return;
                }

                cameraView.prepareTakePicture();

                cameraView.takePicture(false, true);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        lighterSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is passed before it is flipped, and the label then names the
                // next action. Starting from off, switchLighter(false) is called, lighterOn
                // becomes true and the label shows the close text.
                cameraView.switchLighter(lighterOn);

                if (lighterOn) {
                    lighterOn = false;
                    lighterStatus.setText(getString(R.string.open));
                } else {
                    lighterOn = true;
                    lighterStatus.setText(getString(R.string.close));
                }
            }
        });

        cameraSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The facing flag is flipped first, and that new value is requested; when
                // switchCamera returns false, a toast reports the failure.
                frontFacing = !frontFacing;
                if (!cameraView.switchCamera(frontFacing)) {
                    ToastUtil.showToast(getString(R.string.switch_camera_fail));
                }
            }
        });
    }

    @Override
    public void onCameraTouch(MotionEvent event) {
        cameraView.handleTouchEvent(event);
    }

    /**
     * A CameraManager tied to the outer fragment: its constructor uses the fragment's mActivity
     * for the image folder, resets the camera configuration and applies the current frontFacing
     * value.
     */
    private class PreviewCameraHost extends CameraManager {

        public PreviewCameraHost(Context context) {
            super(context, new File(AppConfigUtil.getInstance().getImageDirPath(mActivity)));
            CameraConfig.initConfiguration();
            setUseFrontCamera(frontFacing);
        }

        @Override
        public Camera.Parameters adjustParameters(Camera.Parameters params) {
            return super.adjustParameters(params);
        }
    }
}
