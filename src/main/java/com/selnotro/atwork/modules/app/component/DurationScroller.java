/*
 * Stretches or shortens a scroll by the factor set through setScrollDurationFactor; the default of
 * 1 keeps the duration that was asked for.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls take the given factor times their normal duration.
 */
public class DurationScroller extends Scroller {

    private double mScrollFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is cast to int, which truncates: a 250 ms scroll with factor 2.5 takes 625
        // ms, and a 255 ms scroll with factor 0.5 takes 127 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
