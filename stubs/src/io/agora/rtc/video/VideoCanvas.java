// Stand-in for the Agora RTC SDK's VideoCanvas (the SDK is a media engine, not rebuilt here).
package io.agora.rtc.video;

import android.view.View;

/**
 * The view that one user's video is drawn into; a null view detaches the user's video.
 */
public class VideoCanvas {

    /** Fill the view, cropping what overflows. */
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;

    public int renderMode;

    public int uid;

    public VideoCanvas(View view) {
        this(view, RENDER_MODE_HIDDEN, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
