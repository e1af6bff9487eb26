/*
 * Records short videos from a camera preview shown inside a frame layout. The layout holds a
 * SurfaceView preview, a focus marker and a recorder. The caller sets the activity and the record
 * listener, then calls init. Init builds the recorder and the preview surface and opens the
 * camera, and each later surface change restarts the preview and initializes the recorder.
 * startRecording names an output file, starts the recorder and starts a once-a-second timer on a
 * one-thread scheduler. The timer ends the recording at the maximum duration, and finishRecording
 * reports a finished or too-short clip based on the elapsed count. The outer view and the inner
 * preview share mCamera and focusListeners, which receive autofocus results and preview start
 * events.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bytedeco.javacv.FrameFilter;
import org.bytedeco.javacv.FrameRecorder;

import sz.itguy.wxlikevideo.a_2;
import sz.itguy.wxlikevideo.b.b_2;

public class RecordPreviewView extends FrameLayout {

  /**
   * Null until openCamera succeeds and again after releaseCamera; the preview's measuring and
   * touch handling check for null.
   */
  public Camera mCamera;
  private CameraPreview previewView;
  /**
   * Maximum length in whole seconds; integer division drops the rest, so 10500 ms gives 10.
   */
  final int maxCount = AppConfig.videoMaxDuration / 1000;
  private RecordListener recordListener;
  private b_2 recorder;
  private int cameraId;
  private Activity mActivity;
  private Animation focusAnimation;
  private ImageView focusImage;
  private File videoFile = null;

  private ScheduledExecutorService scheduler;
  private ScheduledFuture timerFuture;
  /**
   * -1 means no recording is in progress, 0 is set when recording starts, and each timer tick adds
   * one.
   */
  private int elapsedSeconds = -1;
  private List<a_2> focusListeners = new ArrayList<>();

  public RecordPreviewView(Context context) {
    this(context, null);
  }

  public RecordPreviewView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecordPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // One thread runs the ticks one at a time off the UI thread; finishing is posted back through
    // the view's Handler.
    scheduler = Executors.newScheduledThreadPool(1);

    // The focus marker is added here, before any preview, and init inserts the preview at index 0,
    // so the marker draws on top.
    initFocusView(context);
  }

  /**
   * 必须调用该方法新建CameraPreview和Camera实例，及初始化其他组件
   */
  public void init() {

    // A new recorder is made on every call, so init must run before startRecording or any surface
    // callback uses it.
    recorder = new b_2();

    //2.设置视频的宽高
    recorder.aQ(AppConfig.videoWidth, AppConfig.videoHeight);

    refreshLayout();

    //3.初始化surfaceview
    if (previewView != null) {
      // Removes the earlier surface so that only one preview exists.
      removeView(previewView);
    }
    previewView = new CameraPreview(getContext());
    addView(previewView, 0);

    //4.初始化Camera
    openCamera(mActivity);
  }

  public void openCamera(Activity activity) {
    // Any camera already open is released before another is opened.
    if (mCamera != null) {
      releaseCamera();
    }

    //1.获取摄像头ID
    cameraId = sz.itguy.wxlikevideo.a.a_2.aYl();

    // A RuntimeException is reported to the listener as a camera error, and any other exception
    // releases the camera. In either case mCamera can stay null, and the method then returns
    // before wiring the recorder.
    try {
      //2.根据ID获取Camera对象
      mCamera = sz.itguy.wxlikevideo.a.a_2.ma(cameraId);
    } catch (RuntimeException e) {
      e.printStackTrace();
      recordListener.onCameraError();
    } catch (Exception e) {
      e.printStackTrace();
      releaseCamera();
    }

    if (mCamera == null) {
      return;
    }

    recorder.setCamera(mCamera);

    //3.设置Camera相应的参数
    sz.itguy.wxlikevideo.a.a_2.a(activity, cameraId, mCamera);

    // Lets the recorder receive autofocus results and preview start events.
    addFocusListener(recorder);
  }

  private void initFocusView(Context context) {
    focusImage = new ImageView(context);
    focusImage.setVisibility(View.INVISIBLE);
    focusImage.setImageResource(R.drawable.ms_video_focus_icon);

    addView(focusImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    focusAnimation = AnimationUtils.loadAnimation(context, R.anim.focus_animation);
    focusAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // Hides the marker again, so it shows only while the animation runs.
        focusImage.setVisibility(View.INVISIBLE);
      }
    });
  }

  public void startRecording() {
    try {
      createVideoFile();
      // If this throws, neither the start callback nor the timer runs.
      recorder.xY(videoFile.getAbsolutePath());

      recordListener.onRecordStart();

      elapsedSeconds = 0;
      // First tick after 1 s, then once a second; with maxCount 10 the tenth tick, about 10 s in,
      // posts finishRecording. If the view has no Handler, no automatic finish happens.
      timerFuture = scheduler.scheduleAtFixedRate(() -> {
        elapsedSeconds++;

        if (maxCount == elapsedSeconds) {
          if (getHandler() != null) {
            getHandler().post(() -> finishRecording());
          }
        }
      }, 1000, 1000, TimeUnit.MILLISECONDS);
    } catch (FrameRecorder.Exception | FrameFilter.Exception e) {
      e.printStackTrace();
      ToastUtil.showToast("录制出错");
      LogUtil.e("recording_error", e.getMessage());
      // Deletes the file that was named for this recording.
      if (getVideoRecordingFile() != null) {
        getVideoRecordingFile().delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void finishRecording() {
    // Null when no recording has started; cancelling stops any further ticks.
    if (timerFuture != null) {
      timerFuture.cancel(true);
    }

    stopRecorder();

    // For example, stopping after 0.8 s leaves 0, which reports too short; -1 means nothing was
    // started or it has already finished, so no callback fires.
    if (1 <= elapsedSeconds) {
      recordListener.onRecordFinish();
    } else if (elapsedSeconds == 0) {
      recordListener.onRecordTooShort();
    }

    // Resetting means a second call reports nothing.
    elapsedSeconds = -1;
  }

  public void stopRecorder() {
    try {
      // stopRecording runs only when aYm returns true; any exception is printed and swallowed.
      if (recorder.aYm()) {
        recorder.stopRecording();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Camera getCamera() {
    return mCamera;
  }

  public int getCameraId() {
    return cameraId;
  }

  public void setActivity(Activity mActivity) {
    this.mActivity = mActivity;
  }

  private void stopPreview() {
    try {
      if (mCamera != null) {
        mCamera.stopPreview();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void releaseResources() {
    releaseCamera();
    releaseRecorder();
  }

  public void releaseCamera() {
    try {
      if (mCamera != null) {
        // The camera is nulled after release, so later calls and onMeasure take their no-camera
        // paths.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void releaseRecorder() {
    // 释放Recorder
    if (recorder != null) {
      recorder.aYo();
      recorder.aYq();
    }
  }

  public void addFocusListener(a_2 l) {
    focusListeners.add(l);
  }

  /**
   * Static, with a weak reference, so a posted task does not hold the camera; once the camera is
   * collected, the task does nothing.
   */
  private static class ZoomTask implements Runnable {

    int zoom;
    int startZoom;
    WeakReference<Camera> cameraRef;

    public ZoomTask(int zoom, int startZoom, Camera camera) {
      this.zoom = zoom;
      this.startZoom = startZoom;
      this.cameraRef = new WeakReference<>(camera);
    }

    @Override
    public void run() {
      Camera camera = cameraRef.get();
      if (camera == null) {
        return;
      }
      boolean out = zoom > startZoom;
      // Sets each level from startZoom to zoom inclusive, one step at a time: 0 to 3 sets 0, 1, 2,
      // 3, and 3 to 0 sets 3, 2, 1, 0.
      for (int i = startZoom; out ? i <= zoom : i >= zoom; i += out ? 1 : -1) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(i);
        camera.setParameters(parameters);
      }
    }
  }

  private class CameraPreview extends SurfaceView implements
      Camera.AutoFocusCallback, SurfaceHolder.Callback {

    private ZoomTask zoomTask;
    private long lastTouchTime;
    private int focusAreaSize;

    private Matrix focusMatrix;

    public CameraPreview(Context context) {
      super(context);

      focusAreaSize = getResources().getDimensionPixelSize(R.dimen.camera_focus_area_size);

      focusMatrix = new Matrix();

      getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (mCamera != null) {
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        // Height is width divided by height/width of the preview size: a 1280x720 preview gives a
        // ratio of 0.5625, so a width of 1080 gives a height of 1920.
        float ratio = (float) size.height / size.width;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
        return;
      }

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      if (mActivity != null) {
        // 预览在 surfaceChanged 中开启
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      try {
        // Any exception is caught and printed, including the one thrown when the camera was
        // already released.
        mCamera.setPreviewDisplay(null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // With no surface there is nothing to show a preview on.
      if (holder.getSurface() == null) {
        return;
      }

      restartPreview(holder, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Every press focuses at the touch point. Two presses within 200 ms also toggle zoom, and
      // because the time updates on each press, a triple tap toggles twice.
      if (event.getAction() == MotionEvent.ACTION_DOWN && mCamera != null) {

        long currentTime = System.currentTimeMillis();
        if (mCamera.getParameters().isZoomSupported()
            && currentTime - lastTouchTime <= 200) { // zoom
          toggleZoom();
        }
        lastTouchTime = currentTime;
        focusAt(event.getX(), event.getY());
      }
      return super.onTouchEvent(event);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
      // Each listener gets the result, then FOCUS_MODE_CONTINUOUS_VIDEO is passed to a_2.a after
      // the one-off FOCUS_MODE_AUTO set in focusAt.
      for (a_2 l : focusListeners) {
        l.ha(success);
      }
      sz.itguy.wxlikevideo.a.a_2.a(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, mCamera);
    }

    private void restartPreview(SurfaceHolder holder, int width, int height) {
      if (mCamera == null) {
        return;
      }

      try {
        // The preview size is chosen from the smaller surface side, and requestLayout lets
        // onMeasure pick up the new ratio.
        stopPreview();

        //6.获取Camera Parameters对象
        Camera.Parameters parameters = mCamera.getParameters();
        //7.获取最佳预览尺寸
        Camera.Size size = sz.itguy.wxlikevideo.a.a_2.i(parameters.getSupportedPreviewSizes(), Math.min(width, height));
        //8.设置预览尺寸
        parameters.setPreviewSize(size.width, size.height);
        //9.应用参数到Camera
        mCamera.setParameters(parameters);
        //10.本例中，已设置SurfaceView宽高比就是预览宽高比~，否则还要进行其他处理
        requestLayout();
        //11.通知监听者开启预览
        for (a_2 l : focusListeners) {
          l.aYh();
        }
        //12.设置预览界面并且开启预览
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
        //13.通知监听者预览开启完毕
        for (a_2 l : focusListeners) {
          l.aYi();
        }
        //14.自动聚焦
        focusAt(RecordPreviewView.this.getWidth() / 2f, RecordPreviewView.this.getHeight() / 2f);
        //15.初始化Recorder
        recorder.init();
      } catch (RuntimeException e) {
        // Camera API failures are RuntimeExceptions and go to onCameraError; checked ones, such as
        // the IOException setPreviewDisplay can throw, go to each listener's aYj instead.
        e.printStackTrace();
        recordListener.onCameraError();
      } catch (Exception e) {
        for (a_2 l : focusListeners) {
          l.aYj();
        }
      }
    }

    /**
     * Zoom in or zoom out
     */
    private void toggleZoom() {
      Camera.Parameters parameters = mCamera.getParameters();
      int currZoom = parameters.getZoom();
      int maxZoom = parameters.getMaxZoom();
      // Adding .5 and truncating rounds half of maxZoom up: a maxZoom of 5 gives 3, and 4 gives 2.
      int zoom = (int) ((float) maxZoom / 2 + .5);//get the int of ceil(maxZoom/2)
      // From zoom 0 it goes to the midpoint; from any other level it goes back to 0.
      zoom = currZoom == 0 ? zoom : 0;
      if (parameters.isSmoothZoomSupported()) {//smooth zoom
        // Stops any smooth zoom already running before starting the new one.
        mCamera.stopSmoothZoom();
        mCamera.startSmoothZoom(zoom);
      } else {//direct zoom
        Handler handler = getHandler();
        if (handler == null) {
          return;
        }
        // Drops a step-by-step task that has not yet run, so only the latest zoom target runs.
        handler.removeCallbacks(zoomTask);
        handler.post(zoomTask = new ZoomTask(zoom, currZoom, mCamera));
      }
    }

    /**
     * auto focus.
     */
    private void focusAt(float x, float y) {
      // Cancels any focus in progress and switches to auto mode; onAutoFocus then receives the
      // result.
      mCamera.cancelAutoFocus();
      sz.itguy.wxlikevideo.a.a_2.a(Camera.Parameters.FOCUS_MODE_AUTO, mCamera);
      mCamera.autoFocus(this);

      // focus animation
      focusAnimation.cancel();
      focusImage.clearAnimation();
      // Centres the marker on the point: x = 300 with a 100 px marker gives l = 250 and r = 350.
      int l = (int) (x - focusImage.getWidth() / 2f);
      int t = (int) (y - focusImage.getHeight() / 2f);
      int r = l + focusImage.getWidth();
      int b = t + focusImage.getHeight();
      focusImage.layout(l, t, r, b);
      focusImage.setVisibility(View.VISIBLE);
      focusImage.startAnimation(focusAnimation);
    }
  }

  public void refreshLayout() {
    requestLayout();
  }

  public void setOnRecordListener(RecordListener l) {
    recordListener = l;
  }

  private void createVideoFile() {
    String dataPath;
    if (AppConfig.useCommonVideoPath) {
      dataPath = AppConfigUtil.getInstance().getCommonVideoPath();
    } else {
      dataPath = AppConfigUtil.getInstance().getVideoDir(mActivity);
    }

    try {
      // The path is dataPath, then the current milliseconds, then "recording.mp4", with no
      // separator added. If this throws, videoFile keeps its earlier value.
      videoFile = new File(dataPath + System.currentTimeMillis() + "recording.mp4");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public File getVideoRecordingFile() {
    return videoFile;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    float scale = AppConfig.videoHeight * 1f / AppConfig.videoWidth;
    // The height follows the configured video aspect and ignores the height spec: for 480x640, a
    // width of 1080 gives 1440.
    int height = (int) (width * scale);
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The next successful openCamera adds the recorder again.
    focusListeners.clear();
  }

  /**
   * onRecordStart fires once the recorder has started, and onCameraError fires from opening the
   * camera or restarting the preview.
   */
  public interface RecordListener {

    /** 录制开始 **/
    void onRecordStart();

    /** 录制时间太短 **/
    void onRecordTooShort();

    /** 录制结束 **/
    void onRecordFinish();

    /** 相机错误回调 **/
    void onCameraError();
  }
}
