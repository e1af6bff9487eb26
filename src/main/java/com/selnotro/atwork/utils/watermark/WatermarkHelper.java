/*
 * Sets a tiled, rotated text drawable as a view's background, so the login user's name shows
 * faintly across the view, or the account's username when the user or its name is null. The three
 * public entry points each go through drawOn, which picks the text and scales a 14 dp text size by
 * the screen density. TextTileDrawable then repeats that text in rows over an area three times the
 * bounds, rotated about the centre, so the turned grid still reaches the corners.
 */
package com.selnotro.atwork.utils.watermark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

/**
 * Draws the login user's name, slanted and faint, across a view that lies over shown files or
 * an organisation's pages, so that a screen copy shows who took it.
 */
public class WatermarkHelper {

    public static void showWatermark(Activity activity, View view, String sourceId) {
        drawOn(activity, view);
    }

    /** Over an organisation's tree. */
    public static void attach(Activity activity, View view, String orgCode) {
        drawOn(activity, view);
    }

    /** Over an organisation's profile pages. */
    public static void addWatermark(Context context, ViewGroup viewGroup, String orgCode) {
        drawOn(context, viewGroup);
    }

    private static void drawOn(Context context, View view) {
        User user = AccountManager.getInstance().getLoginUser(context);
        String text = user == null || user.mName == null ? AccountManager.getInstance().getUsername(context) : user.mName;
        // Density turns the 14 dp size into pixels: at a density of 2 the text is 28 px high.
        float density = context.getResources().getDisplayMetrics().density;
        view.setBackground(new TextTileDrawable(String.valueOf(text), 14 * density));
    }

    /** The text, repeated in rows across the bounds, turned by -30 degrees. */
    private static class TextTileDrawable extends Drawable {

        private final String mText;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TextTileDrawable(String text, float textSize) {
            mText = text;
            // 0x22000000 is black with alpha 0x22, about 13% opaque, which keeps the mark faint.
            mPaint.setColor(0x22000000);
            mPaint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            int width = getBounds().width();
            int height = getBounds().height();
            // Rows sit six text heights apart; with 28 px text that is 168 px.
            float step = mPaint.getTextSize() * 6;
            // Saving first lets restore undo the rotation, so later drawing on the same canvas is
            // not turned.
            canvas.save();
            canvas.rotate(-30, width / 2f, height / 2f);
            // Starting one bounds-size before and ending two after covers what the rotation swings
            // into view; for a 1080 px tall view, rows run from -1080 up to below 2160.
            for (float y = -height; y < height * 2; y += step) {
                // Each copy in a row starts one text width plus one step after the last, so copies
                // never overlap.
                for (float x = -width; x < width * 2; x += mPaint.measureText(mText) + step) {
                    canvas.drawText(mText, x, y, mPaint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // An alpha set here replaces the 0x22 alpha given in the constructor.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
