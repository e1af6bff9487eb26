package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bar whose width can be animated ("layoutWidth") and put back to what the layout gave it.
 */
public class LineView extends View {

    /**
     * MIN_VALUE marks that no width was saved; real widths, MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2) all lie above it.
     */
    private int mOriginalWidth = Integer.MIN_VALUE;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only the first call saves the width, so animated widths never overwrite the layout's
        // one.
        if (mOriginalWidth == Integer.MIN_VALUE) {
            mOriginalWidth = params.width;
        }
        params.width = width;
        setLayoutParams(params);
    }

    public int getLayoutWidth() {
        return getLayoutParams().width;
    }

    /** Back to the width of the layout. */
    public void resetWidth() {
        // Before any setLayoutWidth call there is nothing to put back.
        if (mOriginalWidth != Integer.MIN_VALUE) {
            setLayoutWidth(mOriginalWidth);
        }
    }
}
