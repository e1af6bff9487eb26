/*
 * Extends ViewPager so that it turns pages on a timer and gives control over swipes at either
 * edge. A private Handler carries message 0: each delivery advances one page and posts the next
 * one after interval. postScroll clears any pending message first, so at most one is queued.
 * startAutoScroll and stopAutoScroll begin and end this loop, and touch handling pauses it on
 * press and resumes it on release. The page-change duration comes from a DurationScroller that is
 * put into ViewPager's private scroller field by reflection at construction.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    private class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                scrollToNext();
                postScroll(interval);
            }
        }
    }

    // 自动滚动的时间间隔，默认1.5秒
    private long interval = 1500;

    // 滚动方向
    private int direction = 1;

    // 是否循环滚动，默认true
    private boolean cycle = true;

    // 手动触摸时是否停止自动滚动
    private boolean stopScrollWhenTouch = true;

    // 遇到边界的切换模式：0-不处理；1-切换到另一边；2-交由父控件处理。默认0
    private int slideBorderMode = 0;

    // 遇到边界是否带动画，默认true
    private boolean borderAnimation = true;

    // 开始自动滚动标志
    private boolean autoScrolling = false;

    // 手动触摸标志
    private boolean touchPaused = false;

    // 最后触摸点位置
    private float lastX = 0;

    // 第一个触摸点位置
    private float downX = 0;

    /**
     * Stays null if the reflection in initScroller fails.
     */
    private DurationScroller scroller = null;
    private Handler handler;

    public AutoScrollViewPager(Context context) {
        super(context);

        init();
    }

    public AutoScrollViewPager(Context context,
                               AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        handler = new ScrollHandler();
        initScroller();
    }

    // 开始自动滚动
    public void startAutoScroll() {
        autoScrolling = true;
        postScroll(interval);
    }

    // 停止自动滚动
    public void stopAutoScroll() {
        autoScrolling = false;
        touchPaused = false;
        handler.removeMessages(0);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    // 设置滚动切换时长因子
    public void setScrollDurationFactor(double factor) {
        this.scroller.setScrollDurationFactor(factor);
    }

    // 提交自动滚动任务
    private void postScroll(long delayMillis) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    // 使用反射，重新设置ViewPager的Scroller属性
    private void initScroller() {
        // Reads ViewPager's private mScroller and static sInterpolator fields and builds a
        // DurationScroller with the same interpolator in place of the original; any failure is
        // only logged and the default scroller stays.
        try {
            Field scrollerField = ViewPager.class
                    .getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field sInterpolatorField = ViewPager.class
                    .getDeclaredField("sInterpolator");
            sInterpolatorField.setAccessible(true);

            this.scroller = new DurationScroller(getContext(),
                    ((Interpolator) sInterpolatorField.get(null)));
            scrollerField.set(this, this.scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 滚动到下一页
    public void scrollToNext() {
        // direction 0 moves back and any other value moves forward; with no adapter or fewer than
        // two pages nothing moves. Past either end the pager wraps only when cycle is set: with 4
        // pages, going forward from page 3 gives index 4, which jumps to page 0, and without cycle
        // it stays on page 3.
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 1) {
                if (this.direction == 0) {
                    currentItem -= 1;
                } else {
                    currentItem += 1;
                }

                if (currentItem < 0) {
                    // 从第一页滚动到最后一页
                    if (this.cycle) {
                        setCurrentItem(count - 1, this.borderAnimation);
                    }
                } else if (currentItem == count) {
                    // 从最后一页滚动到第一页
                    if (this.cycle) {
                        setCurrentItem(0, this.borderAnimation);
                    }
                } else {
                    setCurrentItem(currentItem, true);
                }
            }
        }
    }

    // 捕捉手动触摸事件并处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 停止自动滚动
        if (this.stopScrollWhenTouch) {
            // A press pauses auto scrolling, and the release restarts it only if that press paused
            // it.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && (this.autoScrolling)) {
                stopAutoScroll();
                this.touchPaused = true;
            } else if ((event.getAction() == MotionEvent.ACTION_UP)
                    && (this.touchPaused)) {
                this.touchPaused = false;
                startAutoScroll();
            }
        }
        // Modes 1 and 2 watch for a drag past an end: on the first page moving right (downX <=
        // lastX), or on the last page moving left.
        if ((this.slideBorderMode == 2)
                || (this.slideBorderMode == 1)) {
            this.lastX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = (this.lastX);
            }
            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();

            int count = 0;
            if (adapter != null) {
                count = adapter.getCount();
            }
            if (((currentItem == 0) && (this.downX <= this.lastX))
                    || ((currentItem == count - 1) && (this.downX >= this.lastX))) {
                // Mode 2 lets the parent intercept the gesture. Mode 1 jumps to the mirrored page,
                // count - current - 1, e.g. from page 0 of 5 to page 4, and keeps the parent out.
                if (this.slideBorderMode == 2) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (count > 1) {
                        setCurrentItem(count - currentItem - 1, this.borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.onTouchEvent(event);
            }
        }

        // 禁止父控件拦截触摸事件
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(event);
    }


    public long getInterval() {
        return this.interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getDirection() {
        // Any stored value other than 0 reads back as 1, matching how scrollToNext treats it.
        return this.direction == 0 ? 0 : 1;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }


    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return this.slideBorderMode;
    }

    /**
     * Only 1 and 2 change touch handling; any other value behaves like 0.
     */
    public void setSlideBorderMode(int mode) {
        this.slideBorderMode = mode;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }


}
