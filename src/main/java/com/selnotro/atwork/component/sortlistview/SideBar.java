/*
 * Draws the letters in equal cells stacked down the view's height and maps a touch's height to the
 * letter of its cell. While a finger is down or moving over a letter, the listener hears it and
 * the text view, when set, shows it. Lifting or cancelling only hides the text view. setLetters
 * replaces the column and redraws.
 */
package com.selnotro.atwork.component.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A column of index letters at a list's side: touching a letter tells the listener, and the
 * letter shows large in the text view given.
 */
public class SideBar extends View {

    /** Told the touched letter. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * Starts empty, so drawing and touches do nothing until setLetters is called.
     */
    private String[] mLetters = new String[0];

    private OnTouchingLetterChangedListener mListener;

    private TextView mTextView;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.common_text_gray));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the letters follow the user's font size setting.
        mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setLetters(String[] letters) {
        mLetters = letters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        // Example: a height of 270 with 27 letters gives cells of 10, and letter i sits on the
        // baseline 10 * i + 7.5.
        float cell = getHeight() / (float) mLetters.length;
        for (int i = 0; i < mLetters.length; i++) {
            canvas.drawText(mLetters[i], getWidth() / 2f, cell * i + cell * 0.75f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        // Example: y = 135 on a height of 270 with 27 letters gives 13.5, truncated to 13. A y
        // past the height gives an index past the end, which the range check skips.
        int index = (int) (event.getY() / getHeight() * mLetters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mTextView != null) {
                mTextView.setVisibility(INVISIBLE);
            }
            return true;
        }
        // Runs on every down or move event in range, so the listener may hear the same letter many
        // times in a row.
        if (index >= 0 && index < mLetters.length) {
            if (mListener != null) {
                mListener.onTouchingLetterChanged(mLetters[index]);
            }
            if (mTextView != null) {
                mTextView.setText(mLetters[index]);
                mTextView.setVisibility(VISIBLE);
            }
        }
        // Returning true for each touch keeps the rest of the gesture coming here, so sliding
        // along the column goes on reporting letters.
        return true;
    }
}
