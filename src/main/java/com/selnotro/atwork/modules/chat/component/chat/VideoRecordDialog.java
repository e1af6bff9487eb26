/*
 * Bottom sheet that records a short video in RecordPreviewView while a button is held down,
 * showing a shrinking progress bar and a thumbnail of the newest saved video that opens
 * VideoHistoryDialog. Pressing the button starts recording; the preview's RecordListener callbacks
 * then start the progress animation, clean up a too-short clip, finish, or report a camera error.
 * Releasing the button finishes the recording, unless the finger last moved above the button, in
 * which case the file is deleted and the UI reset. finishRecording passes the file path to
 * RecordCallback at most once per resume, guarded by canCallback, which onResume sets and
 * onSaveInstanceState or delivery clears. Dismissal always allows state loss, and pausing closes
 * the dialog.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LineView;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.component.dialog.DialogListeners;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.utils.ImageUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.infrastructure.utils.file.PathResolver;
import com.selnotro.atwork.modules.chat.component.RecordPreviewView;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;

public class VideoRecordDialog extends DialogFragment {
    private static final String TAG = "bw";

    private View rootLayout;
    private RelativeLayout recordArea;
    private RecordPreviewView recordPreview;
    private LineView progressBar;
    /**
     * Last measured width of the progress bar, refreshed before every draw; the animation starts
     * from this value.
     */
    private int progressWidth;
    private TextView moveUpTip;
    private LinearLayout bottomBar;
    private ImageView recordButton;
    private ImageView cancelIcon;
    private ImageView historyIcon;
    /**
     * Newest video name without ".mp4", or empty when the folder holds no files. An empty value
     * hides the history icon and disables its click.
     */
    private String latestVideoName;
    private RecordCallback callback;
    private Animator mAnimator;
    /**
     * True from onResume until state is saved or a result is delivered, so onRecordComplete fires
     * at most once per resume.
     */
    private boolean canCallback = true;
    /**
     * Set by ACTION_MOVE while the finger is above the button's top edge, and read on ACTION_UP to
     * choose between cancelling and finishing.
     */
    private boolean cancelPending = false;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.micro_video_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.micro_video_recording_popup_window);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        initViews(dialog);
        if (StatusBarUtils.isSupported()){
            StatusBarUtils.setTransparent(window);
            StatusBarUtils.setStatusBarMode(window, true);
        }
        return dialog;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        canCallback = true;
        // Reloads on every resume, so a video saved since the last showing appears on the history
        // icon.
        loadThumbnail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state is saved, no result is delivered until the next onResume.
        canCallback = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the recorder instead of keeping a session across pause.
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recordPreview.releaseResources();
    }

    private void initViews(Dialog dialog) {
        rootLayout = dialog.findViewById(R.id.ll_root);
        recordArea = (RelativeLayout)dialog.findViewById(R.id.rl_record_video);
        recordPreview = (RecordPreviewView)dialog.findViewById(R.id.movieRecorderView);
        progressBar = (LineView)dialog.findViewById(R.id.progressBar);
        moveUpTip = (TextView)dialog.findViewById(R.id.move_up_tip);
        bottomBar = (LinearLayout)dialog.findViewById(R.id.ll_function_bottom);
        recordButton = (ImageView)dialog.findViewById(R.id.take_micro_video);
        cancelIcon = (ImageView)dialog.findViewById(R.id.cancel);
        historyIcon = (ImageView)dialog.findViewById(R.id.iv_video_history);
        // Order matters: the progress observer and listeners are attached before the preview gets
        // its activity and is initialised.
        observeProgressWidth();
        bindListeners();
        recordPreview.setActivity(getActivity());
        recordPreview.init();
    }

    private void observeProgressWidth() {
        // Returning true lets each frame draw; the listener stays registered, so progressWidth
        // follows every layout change.
        progressBar.getViewTreeObserver().addOnPreDrawListener(() -> {
            progressWidth = progressBar.getMeasuredWidth();
            return true;
        });
    }

    private void loadThumbnail() {
        latestVideoName = latestVideoName();
        if (!StringUtils.isEmpty(latestVideoName)) {
            // If the stored thumbnail fails to load, one is built from the video file itself.
            AvatarLoader.displayImage(ImageUtils.getThumbnailUri(getContext(), latestVideoName), historyIcon, AvatarLoader.getPlaceholderSize(R.mipmap.loading_chat_size), new AvatarLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bmp) {

                }

                @Override
                public void onImageLoadFailed() {
                    String path = AppConfigUtil.getInstance().getVideoDir(getContext()) + latestVideoName + ".mp4";
                    String videoPath = PathResolver.getInstance().resolvePath(path, false);
                    File file = new File(videoPath);
                    if(!file.exists()) {
                        return;
                    }
                    // Nothing changes when the file is missing or no frame can be extracted; the
                    // icon keeps whatever the loader set.
                    Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bmp == null) {
                        return;
                    }
                    historyIcon.setImageBitmap(bmp);
                }
            });
        } else {
            // With no saved videos, the history entry is hidden entirely.
            historyIcon.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        bindRootClicks();
        recordPreview.setOnRecordListener(new RecordPreviewView.RecordListener(){
            @Override
            public void onRecordStart() {
                startProgressAnimation();
            }
            @Override
            public void onRecordTooShort() {
                // A clip below the minimum length is deleted, the user is told, and the progress
                // bar and tip are reset; the dialog stays open.
                if (recordPreview.getVideoRecordingFile() != null) {
                    recordPreview.getVideoRecordingFile().delete();
                }
                ToastUtil.showToast(getString(R.string.recording_video_too_short));
                reset();
            }
            @Override
            public void onRecordFinish() {
                finishRecording();
            }

            @Override
            public void onCameraError() {
                // The Handler is bound to the calling thread's looper, and the permission alert
                // appears 150 ms later.
                Handler handler = new Handler();
                handler.postDelayed(() -> showCameraPermissionDialog(), 150);
            }
        });
        // Returning true for every event keeps the whole press/move/release gesture on this
        // button.
        recordButton.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recordPreview.startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if(cancelPending){
                    recordPreview.stopRecorder();
                    if (recordPreview.getVideoRecordingFile() != null) {
                        recordPreview.getVideoRecordingFile().delete();
                    }
                    reset();
                } else {
                    recordPreview.finishRecording();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Coordinates are relative to the button, so a negative y means the finger is
                // above its top edge.
                if(event.getY() < 0) {
                    showReleaseCancelTip();
                    cancelPending = true;
                } else {
                    showMoveUpTip();
                    cancelPending = false;
                }
            }
            return true;
        });
        cancelIcon.setOnClickListener(v -> dismissAllowingStateLoss());
        historyIcon.setOnClickListener(v -> {
            if (!StringUtils.isEmpty(latestVideoName)) {
                VideoHistoryDialog dialog = new VideoHistoryDialog();
                // Sized to the record area plus the bottom bar, so the history panel covers the
                // same region as this dialog's content.
                dialog.setHeight(recordArea.getHeight() + bottomBar.getHeight());
                dialog.setCallback(callback);
                // Dismissing the history dialog reloads the thumbnail here.
                dialog.setRefreshListener(this::loadThumbnail);
                dialog.show(getFragmentManager(), "TEXT_POP_DIALOG");
            }
        });
    }

    private void bindRootClicks() {
        rootLayout.setOnClickListener(v -> dismissAllowingStateLoss());
        // Empty listeners make these areas clickable, so taps on them are consumed instead of
        // reaching rootLayout, which would dismiss.
        recordArea.setOnClickListener(v -> { });
        bottomBar.setOnClickListener(v -> { });
    }

    private void showCameraPermissionDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity(), AlertDialogBuilder.DialogStyle.SIMPLE)
            .setContent(R.string.tip_camera_fail_no_auth)
            .hideCancelButton();
        // Confirming closes both the alert and this recorder; there is no cancel button.
        dialogBuilder.setOnConfirmListener((DialogListeners.OnConfirmListener) dialog -> {
            dialogBuilder.dismiss();
            dismiss();
        });
        // Back behaves like confirm. Other keys return false and are left to default handling.
        dialogBuilder.setOnKeyListener((dialog, keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                dialogBuilder.dismiss();
                dismiss();
                return true;
            }
            return false;
        });
        dialogBuilder.show();
    }

    private void finishRecording() {
        if (canCallback) {
            // Cleared before calling out, so a second finish signal cannot deliver the path twice;
            // the dialog is dismissed whether or not a result was sent.
            canCallback = false;
            if (callback != null && recordPreview.getVideoRecordingFile() != null) {
                callback.onRecordComplete(true, recordPreview.getVideoRecordingFile().getAbsolutePath());
            }
        }
        dismiss();
    }

    public void showReleaseCancelTip() {
        // Removes the arrow icon, leaving only the release-to-cancel text.
        moveUpTip.setCompoundDrawables(null, null, null, null);
        moveUpTip.setText(getResources().getText(R.string.release_cancel));
    }

    public void showMoveUpTip() {
        moveUpTip.setVisibility(View.VISIBLE);
        Drawable top = getResources().getDrawable(R.mipmap.icon_move_up_cancle);
        // setCompoundDrawables draws with the bounds as set, so they are given the drawable's
        // minimum size here; the drawable goes in the left slot.
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        moveUpTip.setCompoundDrawables(top, null, null, null);
        moveUpTip.setText(getResources().getText(R.string.move_up_cancel));
    }

    private void startProgressAnimation() {
        // ObjectAnimator calls LineView's "layoutWidth" setter. The width shrinks linearly from
        // the measured width to 0 over videoMaxDuration.
        mAnimator = ObjectAnimator.ofInt(progressBar, "layoutWidth", progressWidth, 0);
        // The bar shrinks linearly: halfway through the duration, a bar that started at 600 px is
        // 300 px wide.
        mAnimator.setDuration(AppConfig.videoMaxDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    /**
     * Used after a too-short clip or a cancelled release: hides the tip, stops the animation and
     * restores the bar to full width.
     */
    public void reset() {
        moveUpTip.setVisibility(View.GONE);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        progressBar.resetWidth();
    }

    /**
     * Linear scan for the largest lastModified; on a tie the file listed first is kept.
     */
    private String latestVideoName() {
        File videoFolder = new File(AppConfigUtil.getInstance().getVideoDir(getContext()));
        File[] files = videoFolder.listFiles();
        File latestModified = null;
        for (File file: files) {
            if (latestModified == null) {
                latestModified = file;
            } else if (latestModified.lastModified() < file.lastModified()){
                latestModified = file;
            }
        }
        // our video file suffixed .mp4
        if (latestModified == null) {
            return "";
        }
        return latestModified.getName().replace(".mp4", "");
    }

    /**
     * Every dismiss path allows state loss, so closing after state is saved doesn't throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * Every call in this code passes true for success, along with the recorded file's absolute
     * path.
     */
    public interface RecordCallback {
        void onRecordComplete(boolean success, String videoPath);
    }

    /**
     * Called when VideoHistoryDialog is dismissed; the recorder uses it to reload its thumbnail.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
