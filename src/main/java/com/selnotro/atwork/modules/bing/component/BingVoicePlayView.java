/*
 * Behaves as a plain TextView; its two constructors only pass the context and XML attributes
 * through to TextView.
 */
package com.selnotro.atwork.modules.bing.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class BingVoicePlayView extends TextView {
    public BingVoicePlayView(Context context) {
        super(context);
    }

    public BingVoicePlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }





}
