package com.selnotro.atwork.infrastructure.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Small view helpers: showing or removing a view, colouring the underline below an input,
 * sizing a view to its text, and a view's size and right margin in its layout params.
 */
public class ViewUtils {

    /**
     * A hidden view is GONE, not INVISIBLE, so it takes no space in the layout.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The underline is blue while its input has focus and light grey otherwise.
     */
    public static void setLineFocused(View line, boolean focused) {
        int colorRes = focused ? R.color.common_blue_bg : R.color.common_line_gray;
        line.setBackgroundColor(ContextCompat.getColor(line.getContext(), colorRes));
    }

    /** Gives the view a fixed width in pixels, at its next layout. */
    public static void setWidth(View view, int width) {
        // The params are null until the view has a parent or was given some, and this would then
        // throw.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Changing the params alone is not enough; setLayoutParams asks for the new layout.
        params.width = width;
        view.setLayoutParams(params);
    }

    /** Gives the view a fixed height in pixels, at its next layout. */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Needs a view whose parent gives it margins. */
    public static void setRightMargin(View view, int marginPx) {
        // Throws ClassCastException when the params carry no margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.rightMargin = marginPx;
        view.setLayoutParams(params);
    }

    /** The height in pixels of one line of the view's text. */
    public static int calculateTitleHeight(TextView textView) {
        android.graphics.Paint.FontMetrics metrics = textView.getPaint().getFontMetrics();
        // Ascent is negative, so descent minus ascent is the line height without leading, rounded
        // up.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /** The width in pixels that the view's text takes in its own paint. */
    public static int getTextWidth(TextView textView) {
        // Measures the text as a single line in the view's paint, ignoring wrapping.
        return (int) Math.ceil(textView.getPaint().measureText(textView.getText().toString()));
    }

    /** Sets the view's right padding (px), keeping the other paddings. */
    public static void setPaddingRight(View view, int paddingPx) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), paddingPx, view.getPaddingBottom());
    }

    /** The view's height (px), measured first when it has not been laid out yet. */
    public static int getViewHeight(View view) {
        if (view.getHeight() == 0) {
            // UNSPECIFIED lets the view take its natural height; a laid-out view that is really 0
            // high is measured this way too.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredHeight();
        }
        return view.getHeight();
    }
}
