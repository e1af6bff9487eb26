package com.selnotro.atwork.modules.voip.component.agora;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The big view of a video meeting: the member shown large, under the row of small tiles.
 * Tapping a tile swaps its member with this view's (VoipManager.swapVideoViews).
 */
public class MeetingVideoModeMainBigView extends MeetingVideoModeItemView {

    public MeetingVideoModeMainBigView(Context context) {
        super(context);
    }

    public MeetingVideoModeMainBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False keeps the big view's surface under the tiles' surfaces, which ask to be drawn over it.
     */
    @Override
    protected boolean drawsOverBigView() {
        return false;
    }
}
