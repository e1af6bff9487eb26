package com.selnotro.theme.manager;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.skin.helper.SkinHelper;

/**
 * Applies the skin's colours to views: a TextView tagged "skin:KEY" takes the skin colour of KEY.
 */
public class ThemeManager {

    private static final String TAG_PREFIX = "skin:";

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** Colours the tagged text views in the view tree. */
    public void applyTheme(ViewGroup root) {
        // Only the root's descendants are coloured, never the root itself, and a null root throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            Object tag = child.getTag();
            if (child instanceof TextView && tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
                ((TextView) child).setTextColor(SkinHelper.getColor(((String) tag).substring(TAG_PREFIX.length())));
            }
            if (child instanceof ViewGroup) {
                // Recurses into each nested group, so the whole tree below the root is visited.
                applyTheme((ViewGroup) child);
            }
        }
    }

    /** Tints the drawable (a badge's shape) with the colour; null is left alone. */
    public void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() keeps the tint off other drawables that share this one's state. SRC_IN
            // keeps the drawable's shape and paints it in the colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
