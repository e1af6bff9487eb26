package com.selnotro.atwork.component.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager of employee pages that takes the height of the page shown, so it can sit in a list of
 * rows. Page n carries the tag TAG + n; the host hands the shown page to setCurrentView.
 */
public class EmployeeViewPager extends ViewPager {

    public static final String TAG = "EmployeeViewPager";

    private View mCurrentView;

    public EmployeeViewPager(Context context) {
        super(context);
    }

    public EmployeeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page whose height the pager takes; null keeps the height the layout gives. */
    public void setCurrentView(View currentView) {
        mCurrentView = currentView;
        // The new page's height takes effect only on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCurrentView != null) {
            // An unspecified height lets the page report its full content height at the pager's
            // width.
            mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The pager then takes exactly that height, so a page measuring 320 px makes the pager
            // 320 px whatever the parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mCurrentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
