package com.selnotro.atwork.modules.web.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * The floating button that WebUrlFloatService shows over other apps; a tap opens the hooking URL.
 */
public class WebUrlHookingFloatView extends TextView {

    /** The window layout the service added the view with. */
    public WindowManager.LayoutParams params;

    /**
     * The button has no layout of its own; its look is set here, and params holds where the
     * service placed it.
     */
    public WebUrlHookingFloatView(Context context) {
        super(context);
        // 10 dp converted to pixels, so the button keeps its size on screens of any density.
        int padding = DensityUtils.dip2px(context, 10);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.round_rect_blue);
        setText(R.string.web_url_hooking_float);
    }
}
