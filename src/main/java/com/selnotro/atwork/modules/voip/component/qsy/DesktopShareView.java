package com.selnotro.atwork.modules.voip.component.qsy;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnotro.atwork.modules.voip.call2.VoipCallManager;

/**
 * The viewer of a desktop that a member shares in a QSY call: an image in the given root that the
 * conference draws the shared desktop into.
 */
public class DesktopShareView {

    private ImageView mImageView;

    private ViewGroup mRoot;

    /** Puts the viewer into root (once) and has the conference draw into it. */
    public void init(Fragment fragment, ViewGroup root, boolean fill) {
        // Only the first init makes and adds the image; later calls keep the first root and scale
        // type and only hand the view to the conference again.
        if (mImageView == null) {
            mImageView = new ImageView(fragment.getActivity());
            // fill scales the desktop to fit; otherwise it is shown unscaled, centered.
            mImageView.setScaleType(fill ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
            root.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRoot = root;
        }
        VoipCallManager.getInstance().setVideoView(mImageView);
    }

    public boolean isLoaded() {
        return mImageView != null;
    }

    public boolean isVisible() {
        // Visible needs the root to be on screen, not only the viewer loaded.
        return mImageView != null && mRoot != null && mRoot.isShown();
    }

    /** A new picture of the desktop came. */
    public void refresh() {
        if (mImageView != null) {
            mImageView.invalidate();
        }
    }

    /** Takes the viewer out; stopViewing also tells the conference to stop sending the desktop. */
    public void release(boolean stopViewing) {
        // After release, init makes a new image view.
        if (stopViewing) {
            VoipCallManager.getInstance().stopDesktopView();
        }
        if (mRoot != null && mImageView != null) {
            mRoot.removeView(mImageView);
        }
        mImageView = null;
        mRoot = null;
    }
}
