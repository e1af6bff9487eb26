/*
 * Builds the badge in code as a FrameLayout that stacks a count TextView and a hidden ImageView,
 * both centred. Each of the three setters leaves exactly one child visible: clear and setCount
 * show the count view, and setIcon shows the icon. The last call therefore decides the look.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * The unread tip of a row: a red badge with the count, a plain red dot, or an icon.
 */
public class NewMessageTipView extends FrameLayout {

    private final TextView mCountView;

    private final ImageView mIconView;

    public NewMessageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountView = new TextView(context);
        mCountView.setBackgroundResource(R.drawable.bg_new_message_count);
        mCountView.setTextColor(getResources().getColor(R.color.white));
        mCountView.setTextSize(11);
        mCountView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(context, 4);
        mCountView.setPadding(padding, 0, padding, 0);
        // A 10dp minimum in both directions keeps the red background visible as a dot when the
        // text is empty.
        mCountView.setMinWidth(DensityUtils.dip2px(context, 10));
        mCountView.setMinHeight(DensityUtils.dip2px(context, 10));
        addView(mCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mIconView = new ImageView(context);
        mIconView.setVisibility(GONE);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Leaves the plain red dot. */
    public void clear() {
        // Empty text leaves only the background, shrunk to its minimum size.
        mCountView.setText("");
        mCountView.setVisibility(VISIBLE);
        mIconView.setVisibility(GONE);
    }

    /** The icon instead of the count. */
    public void setIcon(int iconRes) {
        mIconView.setImageResource(iconRes);
        mIconView.setVisibility(VISIBLE);
        mCountView.setVisibility(GONE);
    }

    /** The count; more than 99 shows as "99+". */
    public void setCount(int count) {
        // Worked cases: 5 shows "5", 99 shows "99", 100 shows "99+"; zero and negative counts are
        // shown as written.
        mCountView.setText(count > 99 ? "99+" : String.valueOf(count));
        mCountView.setVisibility(VISIBLE);
        mIconView.setVisibility(GONE);
    }
}
