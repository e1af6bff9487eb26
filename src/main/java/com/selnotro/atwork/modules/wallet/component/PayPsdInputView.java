/*
 * Draws a password entry field whose characters never appear: onDraw replaces the normal text
 * drawing with a row of maxCount cells, boxed with dividers or underlined depending on psdType,
 * plus one filled dot per typed character. The constructor reads the XML attributes first, then
 * builds the paints from them, then sets a length filter from the resulting maxCount.
 * onSizeChanged derives the cell geometry that every draw method uses. onTextChanged records the
 * typed length and the caret cell, fires the done and compare callbacks when the field is full,
 * and then requests a redraw.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

public class PayPsdInputView extends EditText {

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes must be read before initPaints and setFilters, because the paints take the
        // configured colors and the length filter takes maxCount; in any other order the defaults
        // would be used.
        initAttributes(attrs);
        initPaints();
        // With a transparent background and no cursor, only what onDraw paints is visible.
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        // 限制输入的长度
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
    }

    /**
     * Dot radius in pixels; the radius attribute replaces this default.
     */
    private int radius = 10;

    private int height;

    private int width;

    /**
     * Current text length; drawCircles draws exactly this many dots.
     */
    private int inputLength = 0;
    // 最大输入长度
    private int maxCount = 6;

    // 圆形的颜色
    private int circleColor = Color.BLACK;

    // 输入框底部线条颜色
    private int bottomLineColor = Color.GRAY;

    // 边框颜色
    private int borderColor = Color.GRAY;

    // 分割线的宽度
    private int divideLineWidth = 1;

    // 分割线的颜色
    private int divideLineColor = Color.GRAY;

    // 获得焦点时，边框的颜色
    private int focusedColor = Color.WHITE;

    /**
     * Set in onSizeChanged as width / maxCount with integer division, so leftover pixels stay
     * unused: w=605 with six cells gives 100 each and 5 spare pixels.
     */
    private int cellWidth;

    private float cellCenterX;

    /**
     * Half a cell, used as the x of the first cell's center; cell i is centered at halfCellWidth +
     * i * 2 * halfCellWidth.
     */
    private float halfCellWidth;

    private float centerY;

    private int bottomLineWidth;

    // 边框的绘制区域
    private RectF borderRect = new RectF();

    // 获得焦点时，边框的绘制区域
    private RectF focusRect = new RectF();

    private Paint circlePaint;

    //底部线条画笔
    private Paint bottomLinePaint;

    //矩形框画笔
    private Paint borderPaint;

    //分割线画笔
    private Paint dividerPaint;

    // 输入完成后回调的接口
    private PasswordDoneListener doneListener;

    // 比较输入完成后的回调接口
    private PasswordCompareListener compareListener;

    // 输入的密码框的类型：矩形(0),下划线(1)
    private int psdType = 0;

    //矩形圆角
    private int rectAngle = 0;

    // 要比较的密码
    private String comparePassword = null;

    private Context mContext;

    /**
     * 获得焦点时边框的绘画位置（默认为0）
     */
    private int position = 0;

    /**
     * maxCount from the attribute must be positive, because onSizeChanged divides the width by it.
     */
    private void initAttributes(AttributeSet attrs) {
        //获取styleable中定义的属性值
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);
        maxCount = array.getInt(R.styleable.PayPsdInputView_maxCount, maxCount);
        circleColor = array.getColor(R.styleable.PayPsdInputView_circleColor, circleColor);
        bottomLineColor = array.getColor(R.styleable.PayPsdInputView_bottomLineColor, bottomLineColor);
        radius = array.getDimensionPixelOffset(R.styleable.PayPsdInputView_radius, radius);
        divideLineWidth = array.getDimensionPixelSize(R.styleable.PayPsdInputView_divideLineWidth, divideLineWidth);
        divideLineColor = array.getColor(R.styleable.PayPsdInputView_divideLineColor, divideLineColor);
        psdType = array.getInt(R.styleable.PayPsdInputView_psdType, psdType);
        rectAngle =array.getDimensionPixelOffset(R.styleable.PayPsdInputView_rectAngle, rectAngle);
        focusedColor = array.getColor(R.styleable.PayPsdInputView_focusedColor, focusedColor);
        array.recycle();
    }

    /**
     * 初始化各个画笔
     */
    private void initPaints() {
        // 密码圆点画笔：填充
        circlePaint = createPaint(5, Paint.Style.FILL, circleColor);

        //线段画笔  颜色、风格 不同
        bottomLinePaint = createPaint(2, Paint.Style.FILL, bottomLineColor);

        //矩形画笔  宽度、颜色、风格 不同
        borderPaint = createPaint(3, Paint.Style.STROKE, borderColor);

        //分割线画笔  宽度、颜色、风格 不同
        dividerPaint = createPaint(divideLineWidth, Paint.Style.FILL, borderColor);
    }

    /**
     * Each call allocates a new anti-aliased Paint; drawFocus calls this on every draw.
     */
    private Paint createPaint(int lineWidth, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画笔的宽度
        paint.setStrokeWidth(lineWidth);
        //设置画笔的风格
        paint.setStyle(style);
        //设置画笔的颜色
        paint.setColor(color);
        //抗锯齿
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Worked example: w=600, h=90, maxCount=6 gives cellWidth 100, halfCellWidth 50, centerY 45
     * and bottomLineWidth 75.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        //矩形的宽
        cellWidth = w / maxCount;
        //矩形宽的一半(圆心的位置)
        halfCellWidth = (w / maxCount / 2);

        centerY = h / 2;

        // Dividing by maxCount + 2 makes each underline shorter than its cell, so gaps show
        // between neighbouring lines.
        bottomLineWidth = w / (maxCount + 2);

        //边框的绘制范围
        borderRect.set(0f, 0f, this.width, this.height);
    }

    /**
     * super.onDraw is not called, so the EditText never paints its own text; the shape for psdType
     * comes first and the dots go on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        switch (psdType) {
            case 0:
                drawBorder(canvas);
                drawFocus(canvas, position);
                break;
            case 1:
                drawBottomLines(canvas);
                break;
            default:
                break;
        }
        // 绘制圆形
        drawCircles(canvas);
    }

    /**
     * 绘制边框（含有分割线的）
     *
     * @param canvas
     */
    private void drawBorder(Canvas canvas) {
        //向画布中绘制一个圆角矩形（rect 代表的矩形，矩形的圆角，矩形的圆角，画笔）
        canvas.drawRoundRect(borderRect, rectAngle, rectAngle, borderPaint);
        //绘制分割线
        for (int i = 0; i < maxCount - 1; i++) {
            //向画布里面里面绘制分割线，参数是以画布为坐标系，（线段的起点的X坐标,线段的起点的Y坐标，线段的终点的X坐标,线段的终点的Y坐标，画线段的画笔对象）
            canvas.drawLine(cellWidth * (i + 1), 0, cellWidth * (i + 1), height, dividerPaint);
        }
    }

    /**
     * 获取焦点时绘制边框
     *
     * @param canvas   画布
     * @param position 绘制边框的位置
     */
    private void drawFocus(Canvas canvas, int position) {
        // Color.WHITE is -1 as an int, so a white focusedColor, including the default, skips the
        // focus frame.
        if (-1 == focusedColor) {
            return;
        }
        // Once every cell is filled, position equals maxCount, and no frame is drawn past the last
        // cell.
        if (position > maxCount - 1) {
            return;
        }
        // The frame covers exactly cell number position, from x = cellWidth * position to the
        // start of the next cell.
        focusRect.set(cellWidth * position, 0f, cellWidth * (position + 1), height);
        Paint paint = createPaint(3, Paint.Style.STROKE, focusedColor);
        canvas.drawRoundRect(focusRect, rectAngle, rectAngle, paint);
    }

    /**
     * 绘制输入框底部的线条
     *
     * @param canvas
     */
    private void drawBottomLines(Canvas canvas) {
        for (int i = 0; i < maxCount; i++) {
            cellCenterX = halfCellWidth + (i * 2 * halfCellWidth);
            // bottomLineWidth / 2 uses integer division: with 75 the first line spans x 13 to 87
            // around center 50, along the bottom edge.
            canvas.drawLine(cellCenterX - bottomLineWidth / 2, height, cellCenterX + bottomLineWidth / 2, height,
                    bottomLinePaint);
        }
    }

    /**
     * 绘制密码圆点
     */
    private void drawCircles(Canvas canvas) {
        // The dots share the underline centers, so the i-th character's dot sits in cell i.
        for (int i = 0; i < inputLength; i++) {
            //每个圆点的圆心（X，Y，圆点的半径，画笔）
            canvas.drawCircle(halfCellWidth + (i * 2 * halfCellWidth), centerY, radius, circlePaint);
        }
    }

    /**
     * 当输入内容时调用的回调函数
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // start + lengthAfter is the caret after the edit: typing a third digit (start 2, length
        // 1) moves the frame to cell 3, and deleting it (start 2, length 0) moves it back to cell
        // 2.
        position = start + lengthAfter;
        //inputLength 输入的长度
        inputLength = text.toString().length();
        //如果输入完成
        if (null != doneListener && inputLength == maxCount) {
            LogUtil.e("input pay   ->   password input done");
            doneListener.onDone(getPasswordString());
        }
        //对比两次输入的密码
        if (null != comparePassword && inputLength == maxCount) {
            if (TextUtils.equals(comparePassword, getPasswordString())) {
                compareListener.onCompareSucceed(getPasswordString());
            } else {
                compareListener.onCompareFailed();
            }
        }
        // The redraw is required, because dots and focus frame come only from inputLength and
        // position.
        invalidate();
    }

    /**
     * Change selection position to end
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed caret is always moved to the end, so edits only append or delete at the
        // tail, which matches the left-to-right cell filling.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    public String getPasswordString() {
        // Surrounding whitespace is trimmed, so the returned string can be shorter than
        // inputLength.
        return getText().toString().trim();
    }

    /**
     * 设置要比较的密码
     *
     * @param password
     */
    public void setComparePassword(String password, PasswordCompareListener compareListener) {
        this.comparePassword = password;
        this.compareListener = compareListener;
    }

    /**
     * 设置监听输入完成后密码的接口
     *
     * @param listener
     */
    public void setOnPasswordInputDoneListener(PasswordDoneListener listener) {
        this.doneListener = listener;
    }

    /**
     * 输入框密码输入事件回调接口
     *
     */
    public interface PasswordDoneListener {
        void onDone(String pass) ;
    }

    public interface PasswordCompareListener {
        void onCompareFailed() ;

        void onCompareSucceed(String pass) ;
    }

}
