package com.selnotro.atwork.component.seekbar.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that stops on the thumb indices 0 to 5. The listener hears the index the user
 * slides to, reported for the left and the right thumb alike.
 */
public class SlidingSeekBar extends SeekBar {

    /**
     * Progress runs 0 to MAX_INDEX, so the bar has six stops, and setThumbIndices clamps into that
     * range.
     */
    public static final int MAX_INDEX = 5;

    private OnRangeBarChangeListener listener;

    public SlidingSeekBar(Context context) {
        this(context, null);
    }

    public SlidingSeekBar(Context context, AttributeSet attrs) {
        // Passing seekBarStyle gives the bar the platform seek bar look, as XML inflation does.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SlidingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(MAX_INDEX);
        // The super call sets the bar's one internal listener. A later setOnSeekBarChangeListener
        // on this bar replaces it, and the range listener then hears nothing.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags are reported, so progress set in code, as by
                // setThumbIndices, stays silent.
                if (fromUser && listener != null) {
                    // Both thumb indices are the single progress value, so a drag to stop 3
                    // reports (3, 3).
                    listener.onIndexChanged(SlidingSeekBar.this, progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Moves the thumb to the left index; this bar has one thumb for both. */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        // Clamped into 0..MAX_INDEX, so -2 gives 0 and 9 gives 5.
        setProgress(Math.max(0, Math.min(MAX_INDEX, leftThumbIndex)));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        // Null stops the reports, and only one listener is held at a time.
        this.listener = listener;
    }

    /** Hears the thumb indices that the user slides to. */
    public interface OnRangeBarChangeListener {
        void onIndexChanged(SlidingSeekBar bar, int leftThumbIndex, int rightThumbIndex);
    }
}
