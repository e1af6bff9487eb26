package com.selnotro.atwork.modules.voip.manager.call2.sdk;

import com.tang.gnettangsdk.CGNetTangConference;

/**
 * The video of a QSY call's conference: the cameras and the local preview, sending this client's
 * video (startRemoteVideo / closeVideo, by its own conference user id) and showing other users'
 * video in render windows.
 */
public class TangVideoController {

    private final CGNetTangConference mConference;

    /**
     * Package-private, so only code in this package can wrap a conference in a controller.
     */
    TangVideoController(CGNetTangConference conference) {
        mConference = conference;
    }

    public long getCameraCount() {
        return mConference.getCameraCount();
    }

    /**
     * Picks which camera the given user's video comes from and returns the conference's result
     * code.
     */
    public int selectCamera(long userId, int cameraIndex) {
        return mConference.selectCamera(userId, cameraIndex);
    }

    /** renderMode is how the picture fills the window; the conference draws it one way only. */
    public int startPreview(int cameraIndex, Object renderWindow, int renderMode) {
        return mConference.startPreview(cameraIndex, renderWindow);
    }

    public int stopPreview() {
        return mConference.stopPreview();
    }

    /** Starts sending this client's video from the camera, at that size. */
    public int startRemoteVideo(long userId, int cameraIndex, int width, int height) {
        // The size is set only after the video opened (result 0). A failed open returns its code
        // with no size set.
        int result = mConference.openVideo(userId, cameraIndex);
        if (result == 0) {
            mConference.setVideoSize(userId, width, height);
        }
        return result;
    }

    public int closeVideo(long userId) {
        return mConference.closeVideo(userId);
    }

    /** Shows a user's video in the window. */
    public int startRemotePreview(long userId, Object renderWindow, int renderMode) {
        return mConference.startRemoteView(userId, renderWindow);
    }

    /** Moves a user's video to another window. */
    public int resetRenderWindow(long userId, Object renderWindow, int renderMode) {
        // The old view is stopped first and that result is dropped. The returned code is that of
        // the new view alone.
        mConference.stopRemoteView(userId);
        return mConference.startRemoteView(userId, renderWindow);
    }

    public int stopRemoteVideo(long userId) {
        return mConference.stopRemoteView(userId);
    }

    public int setVideoSize(long userId, int width, int height) {
        return mConference.setVideoSize(userId, width, height);
    }
}
