/*
 * Tells listeners when the soft keyboard shows or hides by watching this layout's own height. The
 * tallest height seen stands for the height with no keyboard, and a drop below it of more than a
 * fifth of the display height counts as a keyboard. On each size change, the height listener gets
 * the drop and then the state listener gets SHOW; otherwise the state listener gets HIDE.
 */
package com.selnotro.atwork.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells when the soft keyboard comes up or goes (its height shrinks or grows
 * back by more than a fifth of the screen), and the keyboard's height.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    public interface OnKeyboardChangeListener {
        void onKeyBoardStateChange(int state);
    }

    public interface OnKeyBoardHeightListener {
        void onKeyBoardHeight(int height);
    }

    private OnKeyboardChangeListener mChangeListener;

    private OnKeyBoardHeightListener mHeightListener;

    /**
     * Tallest height seen so far. It never shrinks, so later heights are measured against it.
     */
    private int mFullHeight;

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnKeyBoardHeightListener(OnKeyBoardHeightListener listener) {
        mHeightListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mFullHeight = Math.max(mFullHeight, h);
        // With full 2000, current 1200 and a 2400-pixel display, this is 800, above 480, so SHOW
        // is sent with height 800.
        int keyboard = mFullHeight - h;
        if (keyboard > getResources().getDisplayMetrics().heightPixels / 5) {
            if (mHeightListener != null) {
                mHeightListener.onKeyBoardHeight(keyboard);
            }
            if (mChangeListener != null) {
                mChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
            }
        } else if (oldh != 0 && mChangeListener != null) {
            // Not sent on the first layout pass, where the old height is 0.
            mChangeListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }
}
