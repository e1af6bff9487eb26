package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The app's surface view, the base of the views that play a video on a surface.
 */
public class WorkplusSurfaceView extends SurfaceView {

    /**
     * Only the XML constructor exists, so the view cannot be built from a context alone.
     */
    public WorkplusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
