package com.selnotro.atwork.modules.voip.component.qsy;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of the group videos on the QSY call screen.
 */
public class LazyViewPager extends ViewPager {

    /** Page changes, as the call screen listens to them. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /**
     * Only the code constructor exists, so this pager cannot be inflated from a layout file.
     */
    public LazyViewPager(Context context) {
        super(context);
    }
}
