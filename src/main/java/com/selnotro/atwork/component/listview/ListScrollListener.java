/*
 * Turns scroll callbacks of the attached ListView into hide and show calls, comparing the first
 * visible item and its top edge with the last ones recorded; attach must be called first.
 */
package com.selnotro.atwork.component.listview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Tells when a list is scrolled down (hide the bars) or up (show them) by more than the threshold.
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {

    private ListView mListView;

    private int mThreshold;

    private int mLastPosition;

    private int mLastTop;

    public abstract void onHideBar();

    public abstract void onShowBar();

    public void attach(ListView listView) {
        mListView = listView;
    }

    /** In pixels. */
    public void setThreshold(int threshold) {
        mThreshold = threshold;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListView == null || mListView.getChildCount() == 0) {
            return;
        }
        View first = mListView.getChildAt(0);
        int top = first.getTop();
        // Same first item, so only its top edge moved; delta is positive when scrolling down. E.g.
        // threshold 20, last top 0: top -15 does nothing, then top -25 gives 25 and hides.
        if (firstVisibleItem == mLastPosition) {
            int delta = mLastTop - top;
            if (Math.abs(delta) > mThreshold) {
                if (delta > 0) {
                    onHideBar();
                } else {
                    onShowBar();
                }
                // Only updated past the threshold, so small moves add up.
                mLastTop = top;
            }
        } else {
            // A new first item counts at once, without the threshold.
            if (firstVisibleItem > mLastPosition) {
                onHideBar();
            } else {
                onShowBar();
            }
            mLastPosition = firstVisibleItem;
            mLastTop = top;
        }
    }
}
