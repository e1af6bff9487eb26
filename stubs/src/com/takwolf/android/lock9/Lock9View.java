// Stand-in for TakWolf's Lock9View pattern lock, which no registry serves: a small working 3x3 pattern view.
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine dots in a 3x3 grid, numbered 1 to 9 row by row. A touch path links the dots it passes over;
 * on release the pattern (the touched numbers in order, as "1".."9") goes to the callback: ep when
 * it links at least 4 dots, kH when it links fewer. The drawn path stays until clear() or the next
 * touch; aCo() and aCp() colour it as a success or an error.
 */
public class Lock9View extends View {

    /** Told of each finished pattern. */
    public interface a_2 {
        /** A pattern of at least 4 dots was drawn. */
        void ep(String password);

        /** The pattern had fewer than 4 dots. */
        void kH(String password);
    }

    private static final int MIN_NODES = 4;
    private static final int COLOR_IDLE = Color.parseColor("#CCCCCC");
    private static final int COLOR_DRAWING = Color.parseColor("#1A98FF");
    private static final int COLOR_SUCCESS = Color.parseColor("#32B16C");
    private static final int COLOR_ERROR = Color.parseColor("#F04848");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> nodes = new ArrayList<>();
    private a_2 callBack;
    private int pathColor = COLOR_DRAWING;
    private float touchX;
    private float touchY;
    private boolean drawing;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        // Only the standard View attributes are read here; the library's view also reads its own
        // attributes that style the dots and the line.
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCallBack(a_2 callBack) {
        this.callBack = callBack;
    }

    /** Removes the drawn pattern. */
    public void clear() {
        nodes.clear();
        drawing = false;
        pathColor = COLOR_DRAWING;
        invalidate();
    }

    /** Shows the drawn pattern as accepted. */
    public void aCo() {
        pathColor = COLOR_SUCCESS;
        invalidate();
    }

    /** Shows the drawn pattern as wrong. */
    public void aCp() {
        pathColor = COLOR_ERROR;
        invalidate();
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int node) {
        return (getWidth() - cell() * 3) / 2 + cell() * ((node - 1) % 3 + 0.5f);
    }

    private float centerY(int node) {
        return (getHeight() - cell() * 3) / 2 + cell() * ((node - 1) / 3 + 0.5f);
    }

    /** The dot within a third of a cell of the point, or 0. */
    private int nodeAt(float x, float y) {
        float radius = cell() / 3;
        for (int node = 1; node <= 9; node++) {
            float dx = x - centerX(node);
            float dy = y - centerY(node);
            if (dx * dx + dy * dy <= radius * radius) {
                return node;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                drawing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                addNodeAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addNodeAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addNodeAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                addNodeAt(touchX, touchY);
                finishPattern();
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void addNodeAt(float x, float y) {
        int node = nodeAt(x, y);
        if (node != 0 && !nodes.contains(node)) {
            nodes.add(node);
        }
    }

    private void finishPattern() {
        drawing = false;
        if (nodes.isEmpty()) {
            return;
        }
        StringBuilder pattern = new StringBuilder();
        for (int node : nodes) {
            pattern.append(node);
        }
        if (callBack != null) {
            if (nodes.size() < MIN_NODES) {
                callBack.kH(pattern.toString());
            } else {
                callBack.ep(pattern.toString());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        paint.setStyle(Paint.Style.FILL);
        for (int node = 1; node <= 9; node++) {
            paint.setColor(nodes.contains(node) ? pathColor : COLOR_IDLE);
            canvas.drawCircle(centerX(node), centerY(node), cell / 8, paint);
        }
        paint.setColor(pathColor);
        paint.setStrokeWidth(cell / 20);
        for (int i = 1; i < nodes.size(); i++) {
            canvas.drawLine(centerX(nodes.get(i - 1)), centerY(nodes.get(i - 1)), centerX(nodes.get(i)), centerY(nodes.get(i)), paint);
        }
        if (drawing && !nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
