/*
 * Builds a list row entirely in code: a horizontal LinearLayout with 16dp padding that holds a
 * title text and a right-arrow image. Callers set the text and may hide the arrow.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * A list row with a title and an arrow at its end.
 */
public class TitleItemView extends LinearLayout {

    private final TextView mTitleView;

    private final ImageView mArrowView;

    public TitleItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dip2px(context, 16);
        setPadding(padding, padding, padding, padding);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(getResources().getColor(R.color.common_item_black));
        // Width 0 with weight 1 gives the title all the space left beside the arrow, which keeps
        // the arrow at the row's end.
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mArrowView = new ImageView(context);
        mArrowView.setImageResource(R.drawable.arrow_right);
        addView(mArrowView);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void hideArrow() {
        // GONE rather than INVISIBLE, so the title widens into the arrow's space.
        mArrowView.setVisibility(GONE);
    }
}
