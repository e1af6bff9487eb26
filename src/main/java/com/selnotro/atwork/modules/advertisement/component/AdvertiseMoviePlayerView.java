/*
 * A SurfaceView subclass that tracks whether its drawing surface exists, so video can be started
 * only once the surface is ready. The constructor registers a SurfaceHolder callback. That
 * callback keeps surfaceHolder and surfaceReady in step with the surface's life cycle. It also
 * tells an optional listener when the surface is created, and stops a playing MediaPlayer when the
 * surface goes away.
 */
package com.selnotro.atwork.modules.advertisement.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.selnotro.atwork.component.WorkplusSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于显示 Video Player
 */
public class AdvertiseMoviePlayerView extends WorkplusSurfaceView {

    private Context mContext;

    private MediaPlayer mediaPlayer;

    private SurfaceHolder surfaceHolder;

    private OnSurfaceReadyListener surfaceReadyListener;

    private ExecutorService executor;

    private boolean surfaceReady = false;

    /**
     * Stays -1 until the surface is destroyed during playback. After that it holds the player's
     * position in milliseconds, as returned by getCurrentPosition.
     */
    private int savedPosition = -1;//记录surface被异常销毁时暂停位置。

    //初始化surfaceView的状态信息
    public AdvertiseMoviePlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initSurfaceHolder();
        executor = Executors.newSingleThreadExecutor(); //创建单线程使用
    }

    private void initSurfaceHolder() {
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(surfaceCallback);//为SurfaceView添加状态监听
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        //SurfaceView销毁
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The holder reference and the ready flag are both cleared, so the view no longer
            // reports a usable surface.
            surfaceHolder = null;
            surfaceReady = false;
            // Only a player that is currently playing is touched here. A paused or idle player
            // keeps its state, and savedPosition is left unchanged.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) { //销毁时video停止。
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }

        //SurfaceView创建
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            surfaceReady = true;
            // The listener is optional. It is called on every creation, including when the surface
            // is created again after being destroyed.
            if (surfaceReadyListener != null) {
                surfaceReadyListener.onSurfaceReady();
            }
        }

        //SurfaceView发生改变
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            surfaceReady = true;
        }
    };

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener listener) {
        surfaceReadyListener = listener;
    }

    public interface OnSurfaceReadyListener {
        public abstract void onSurfaceReady();
    }

}
