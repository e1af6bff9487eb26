/*
 * Header row showing a single letter in grey on a coloured band. The text view is built in code
 * rather than inflated, and setText just forwards to it.
 */
package com.selnotro.atwork.modules.friend.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;

/**
 * The letter over a group of friends.
 */
public class LetterTitleItemView extends LinearLayout {

    private final TextView mTextView;

    public LetterTitleItemView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.secure_code_bg));
        mTextView = new TextView(context);
        mTextView.setTextColor(getResources().getColor(R.color.common_text_gray));
        int padding = DensityUtils.dip2px(context, 4);
        // Padding is 4dp, so the left inset is 16dp and the other sides are 4dp.
        mTextView.setPadding(padding * 4, padding, padding, padding);
        addView(mTextView);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
