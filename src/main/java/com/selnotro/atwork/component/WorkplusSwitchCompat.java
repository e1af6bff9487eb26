package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A switch whose tap can be handed to a listener instead of toggling it: the listener decides
 * whether and when to toggle.
 */
public class WorkplusSwitchCompat extends SwitchCompat {

    private OnClickNotPerformToggleListener clickNotPerformToggleListener;

    /** Set during a tap, so the toggle that the tap itself asks for is skipped. */
    private boolean skipTapToggle = false;

    public WorkplusSwitchCompat(Context context) {
        super(context);
    }

    public WorkplusSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkplusSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A tap calls the listener and leaves the switch as it is. */
    public void setOnClickNotPerformToggle(OnClickNotPerformToggleListener listener) {
        clickNotPerformToggleListener = listener;
        // A null listener also removes any click listener set earlier, and taps toggle again.
        setOnClickListener(listener == null ? null : v -> listener.onClick());
    }

    @Override
    public boolean performClick() {
        // Only set while a listener exists; without one the tap toggles as usual.
        skipTapToggle = clickNotPerformToggleListener != null;
        try {
            return super.performClick();
        } finally {
            skipTapToggle = false;
        }
    }

    @Override
    public void toggle() {
        if (skipTapToggle) {
            // The tap's own toggle; a toggle from the listener afterwards goes through.
            skipTapToggle = false;
            return;
        }
        super.toggle();
    }

    /** Hears a tap on the switch. */
    public interface OnClickNotPerformToggleListener {
        void onClick();
    }
}
