package com.selnotro.atwork.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports the soft keyboard showing and hiding. It works only when the window
 * resizes for the keyboard (adjustResize): a height drop of more than 100dp counts as the
 * keyboard showing, and a rise of more than 100dp as it hiding.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private OnKeyboardChangeListener onKeyboardChangeListener;
    private OnKeyboardHeightListener onKeyboardHeightListener;

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        onKeyboardChangeListener = listener;
    }

    public void setOnKeyBoardHeightListener(OnKeyboardHeightListener listener) {
        onKeyboardHeightListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout has no previous size, and a width change is a rotation, not the keyboard.
        if (oldw == 0 || oldh == 0 || w != oldw) {
            return;
        }
        int threshold = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        if (oldh - h > threshold) {
            // The layout shrank by the keyboard's height.
            if (onKeyboardHeightListener != null) {
                onKeyboardHeightListener.onKeyboardHeight(oldh - h);
            }
            if (onKeyboardChangeListener != null) {
                onKeyboardChangeListener.onKeyboardStateChange(KEYBOARD_STATE_SHOW);
            }
        } else if (h - oldh > threshold) {
            if (onKeyboardChangeListener != null) {
                onKeyboardChangeListener.onKeyboardStateChange(KEYBOARD_STATE_HIDE);
            }
        }
    }

    /**
     * Receives {@link #KEYBOARD_STATE_SHOW} or {@link #KEYBOARD_STATE_HIDE}.
     */
    public interface OnKeyboardChangeListener {
        void onKeyboardStateChange(int state);
    }

    /**
     * Receives the keyboard height in pixels each time the keyboard shows.
     */
    public interface OnKeyboardHeightListener {
        void onKeyboardHeight(int height);
    }
}
