/*
 * Stacks an icon and an unread dot in a FrameLayout built in code. The icon is centred, and the
 * dot, an 8dp oval in the message-count colour, sits at the top right. The dot stays hidden until
 * showUnread and is hidden again by hideUnread.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * An icon with a red dot at its top right corner that shows while there is something unread.
 */
public class UnreadImageView extends FrameLayout {

    private final ImageView mIconView;

    private final View mDotView;

    public UnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mDotView = new View(context);
        // The dot is a GradientDrawable oval rather than a resource, so its size comes only from
        // the layout params below.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(context, R.color.common_message_num_bg));
        mDotView.setBackground(dot);
        int size = DensityUtils.dip2px(context, 8);
        addView(mDotView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        // Starts hidden, so a new view shows no dot until showUnread is called.
        mDotView.setVisibility(GONE);
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void showUnread() {
        mDotView.setVisibility(VISIBLE);
    }

    public void hideUnread() {
        mDotView.setVisibility(GONE);
    }
}
