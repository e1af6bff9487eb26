/*
 * Draws a fixed-size on/off switch from drawables and moves its round thumb either instantly or by
 * a timed animation. The setters record the new isOpen state and post a message to the view's
 * Handler. The handler calls moveThumb, which moves the thumb and the left edge of the grey layer,
 * then asks for a redraw. onDraw stacks the open background, the grey layer over it, the thumb
 * and, when disabled, a see-through overlay, so the strip left of the thumb shows the open colour.
 * Animation ticks repost themselves until moveThumb reports the thumb reached its end.
 */
package com.selnotro.atwork.modules.setting.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.selnotro.skin.helper.SkinHelper;
import com.selnotro.atwork.R;

public class SwitchButton extends View {
    /**
     * 开关是否打开
     */
    private boolean isOpen = false;

    /**
     * 开关总宽度
     */
    private int switchWidth;

    /**
     * 开关总高度
     */
    private int switchHeight;

    /**
     * 圆形按钮的尺寸
     */
    private int thumbSize;

    /**
     * 关闭开关时候的背景
     */
    private Drawable closeBackground;

    /**
     * 打开开关时候的背景
     */
    private Drawable openBackground;

    /**
     * 圆形按钮
     */
    private Drawable thumbDrawable;

    /**
     * 不可用的遮盖层
     */
    private Drawable disabledOverlay;

    /**
     * Adds anti-aliasing and bitmap filtering to the draws made in onDraw, so the thumb image and
     * rounded edges are smoothed.
     */
    private PaintFlagsDrawFilter drawFilter;

    private int mMinimumFlingVelocity;
    private int mTouchSlopSquare;

    /**
     * Milliseconds between animation ticks. animSpeed is reset to 1.5 when an animation starts and
     * doubled on each tick.
     */
    private int animDelay = 20;
    private float animSpeed = 0.1f;

    public SwitchButton(Context context) {
        super(context);
        initView(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化各元素尺寸和图片
     */
    private void initView(Context context) {
        //开关的总宽度和总高度

        switchWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_51);
        switchHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_31);
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.dp_31);

        // The open background keeps its full bounds for its whole life; only the grey layer and
        // the thumb are moved later by moveThumb.
        openBackground = context.getResources().getDrawable(R.drawable.round_rect_blue);
        openBackground.setBounds(0, 0, switchWidth, switchHeight);

        closeBackground = context.getResources().getDrawable(R.drawable.round_rect_gray);
        disabledOverlay = context.getResources().getDrawable(R.drawable.round_rect_withe_alpha);
        disabledOverlay.setBounds(0, 0, switchWidth, switchHeight);

        thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
        // Registering the view as callback lets the thumb invalidate it; verifyDrawable accepts
        // the thumb for the same reason.
        thumbDrawable.setCallback(this);
        // The grey layer starts out covering the whole switch, which matches the closed starting
        // state.
        closeBackground.setBounds(0, 0, switchWidth, switchHeight);
        thumbDrawable.setBounds(0, 0, thumbSize, thumbSize);

        //来过滤位图
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        updateBackgroundColor();
    }

    public int getDefaultColor() {
        return SkinHelper.getColor("c13");
    }

    /**
     * Tints the open background with the skin colour for the three drawable types that have a
     * colour setter; any other type keeps its resource colour. Call it again after a skin change
     * to pick up the new colour.
     */
    public void updateBackgroundColor() {
        if (openBackground instanceof ShapeDrawable) {
            ((ShapeDrawable) openBackground).getPaint().setColor(getDefaultColor());
        } else if (openBackground instanceof GradientDrawable) {
            ((GradientDrawable) openBackground).setColor(getDefaultColor());
        } else if (openBackground instanceof ColorDrawable) {
            ((ColorDrawable) openBackground).setColor(getDefaultColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always switchWidth by switchHeight.
        setMeasuredDimension(switchWidth, switchHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.setDrawFilter(drawFilter);

        // Order matters: the grey layer is drawn over the open one from the thumb's left edge
        // rightward, and the thumb goes on top.
        openBackground.draw(canvas);
        closeBackground.draw(canvas);
        //绘制圆形图
        thumbDrawable.draw(canvas);

        //是否可用
        if (!isEnabled()) {
            disabledOverlay.draw(canvas);
        }
        canvas.restore();

    }

    /**
     * Puts the thumb's left edge at distance pixels and returns true once it is clamped to its
     * end, switchWidth minus thumbSize when open and 0 when closed. The view is not clickable
     * while the thumb is between the ends and becomes clickable again at the end. Reaching the end
     * also drops any pending animation tick.
     */
    private boolean moveThumb(float distance) {
        boolean toMove = false;
        setClickable(false);
        if (isOpen) {
            if (distance >= switchWidth - thumbSize) {
                distance = switchWidth - thumbSize;
                setClickable(true);
                // At the open end the grey layer is swapped for the blue drawable, so the strip
                // right of the thumb matches the open colour.
                closeBackground = getContext().getResources().getDrawable(R.drawable.round_rect_blue);
                toMove = true;
            }
            thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
        } else {
            if (distance <= 0) {
                distance = 0;
                setClickable(true);
                toMove = true;
            }
            thumbDrawable = getContext().getResources().getDrawable(R.mipmap.icon_switch_btn_unpressed);
            closeBackground = getContext().getResources().getDrawable(R.drawable.round_rect_gray);
        }
        // Bounds are set here on every call because the drawables were just reloaded from
        // resources.
        closeBackground.setBounds((int) distance, 0, switchWidth, switchHeight);
        thumbDrawable.setBounds((int) distance, 0, (int) distance + thumbSize, thumbSize);

        ViewCompat.postInvalidateOnAnimation(SwitchButton.this);

        if (toMove) {
            handler.removeMessages(0);
        }
        return toMove;
    }

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the view. Message 0
     * is one animation tick; message 1 jumps straight to the end position.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    animSpeed = animSpeed + animSpeed;
                    // The step grows fast: animSpeed goes from 1.5 to 3, 6, 12, 24, 48, giving
                    // 0.09, 0.36, 1.44, 5.76, 23.04 pixels. If switchWidth minus thumbSize were
                    // 20, opening would clamp on the fifth tick, about 100 ms after the call.
                    float distance = animSpeed * 0.01f * animSpeed;

                    if (isOpen) {
                        boolean end = moveThumb(distance);
                        if (!end) {
                            handler.sendEmptyMessageDelayed(0, animDelay);
                        }
                    } else {
                        // Closing mirrors the opening distance from the right end, so the thumb's
                        // left edge falls toward 0.
                        boolean end = moveThumb(switchWidth - distance - thumbSize);
                        if (!end) {
                            handler.sendEmptyMessageDelayed(0, animDelay);
                        }
                    }
                    break;
                case 1:
                    if (isOpen) {
                        // Both targets equal the clamp limits, so moveThumb finishes in one call
                        // and nothing is reposted.
                        moveThumb(switchWidth - thumbSize);
                    } else {
                        moveThumb(0);
                    }
                    break;
            }
        }

    };

    @Override
    protected void drawableStateChanged() {
        // Passes the view's drawable state, such as pressed or enabled, to the thumb if its
        // drawable reacts to state.
        Drawable d = thumbDrawable;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == thumbDrawable || super.verifyDrawable(who);
    }

    /**
     * 以动画方式设置按钮状态
     */
    public void setButtonStatusWithAnim(boolean isOpen) {
        // Does nothing when the state is unchanged, so repeated calls do not restart the
        // animation.
        if (this.isOpen != isOpen) {
            this.isOpen = isOpen;
            animSpeed = 1.5f;
            handler.sendEmptyMessageDelayed(0, animDelay);
        }
    }

    /**
     * 立即开关状态
     */
    public void setButtonStatus(boolean isOpen) {
        if (isOpen) {
            setOpen();
        } else {
            setClose();
        }
    }

    /**
     * 打开开关
     */
    public void setOpen() {
        // Unlike the animated setter, this posts a jump even if the switch is already open, which
        // also reapplies the drawables and bounds.
        this.isOpen = true;
        handler.sendEmptyMessage(1);
    }

    /**
     * 关闭开关
     */
    public void setClose() {
        this.isOpen = false;
        handler.sendEmptyMessage(1);
    }

}
