package com.selnotro.atwork.modules.voip.component.agora;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.VoipManager;

/**
 * A small tile of a video meeting: the member's video while it is on, and the member's name.
 * The video is drawn over the big view behind the tiles.
 */
public class MeetingVideoModeItemView extends FrameLayout {

    /**
     * May be null; refresh then shows no video and an empty name.
     */
    public VoipMeetingMember member;

    private SurfaceView mSurfaceView;

    private final TextView mNameView;

    public MeetingVideoModeItemView(Context context) {
        this(context, null);
    }

    public MeetingVideoModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNameView = new TextView(context);
        mNameView.setTextColor(Color.WHITE);
        // The name is added first, and the surface later goes in at index 0, so the name always
        // draws on top of the video.
        addView(mNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setMember(VoipMeetingMember member) {
        this.member = member;
    }

    /** Shows the member's video in this view while it is on, and the member's name. */
    public void refresh() {
        boolean showVideo = member != null && member.videoEnabled;
        // The surface is made only once, when video turns on, and dropped when it turns off.
        if (showVideo && mSurfaceView == null) {
            mSurfaceView = VoipManager.getInstance().createRendererView(getContext());
            // When no renderer view comes back, no video shows and the next refresh tries again.
            if (mSurfaceView != null) {
                // True puts this surface above the big view's surface, which returns false.
                mSurfaceView.setZOrderMediaOverlay(drawsOverBigView());
                addView(mSurfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else if (!showVideo && mSurfaceView != null) {
            removeView(mSurfaceView);
            mSurfaceView = null;
        }
        // Runs on every refresh while video is on, so a changed member is bound to the existing
        // surface by the new uid.
        if (showVideo && mSurfaceView != null) {
            VoipManager.getInstance().setupVideo(mSurfaceView, member.getUid());
        }
        mNameView.setText(member != null ? member.mShowName : "");
    }

    protected boolean drawsOverBigView() {
        return true;
    }
}
