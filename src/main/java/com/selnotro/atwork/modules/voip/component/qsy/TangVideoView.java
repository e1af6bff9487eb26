package com.selnotro.atwork.modules.voip.component.qsy;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selnotro.atwork.R;

/**
 * One member's video on the QSY call screen: the surface the conference draws the video in (the
 * first child), a cover with the placeholder picture over it until the video comes, and a
 * progress wheel while it loads.
 */
public class TangVideoView extends FrameLayout {

    private final String mUserId;

    private final SurfaceView mSurfaceView;

    private final ImageView mCoverView;

    private final ProgressBar mProgressBar;

    public TangVideoView(Context context, String userId, boolean visible) {
        super(context);
        // A null id is kept as "", so getBindUserID never returns null.
        mUserId = userId == null ? "" : userId;
        mSurfaceView = new SurfaceView(context);
        // Order of adding is drawing order: surface at the bottom, then the cover, then the wheel
        // on top.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCoverView = new ImageView(context);
        mCoverView.setScaleType(ImageView.ScaleType.CENTER);
        mCoverView.setImageResource(R.mipmap.tangsdk_video_placeholder);
        addView(mCoverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // When not visible, the surface is INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        mSurfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    public String getBindUserID() {
        return mUserId;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /** The surface, or null once the view has left the screen. */
    public SurfaceView getSurfaceOrNull() {
        // A view with no parent has been taken out of its layout; callers get null rather than its
        // surface.
        return getParent() == null ? null : mSurfaceView;
    }

    public ImageView getCoverView() {
        return mCoverView;
    }

    /** The placeholder covers the surface, with the wheel turning, until the video comes. */
    public void showPlaceholder() {
        // The surface turns visible under the cover, ready for the video to come.
        mSurfaceView.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarVisible(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    /** The video stopped: the placeholder covers what the surface last showed. */
    public void clearSurface() {
        // The surface's visibility is left as it is; only the cover hides its last frame.
        mCoverView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /** A remote member's video is on: the surface shows, and the wheel turns until it draws. */
    public void showRemoteVideo() {
        // The wheel stays until the caller hides it through setProgressBarVisible.
        mSurfaceView.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
