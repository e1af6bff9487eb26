package com.selnotro.atwork.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Icons looked up by name, so a build can bring its own.
 */
public class DrawableUtil {

    /** The mipmap or drawable of that name, sized size x size px; null when the app has none. */
    public static Drawable getIconDrawable(Context context, String name, float size) {
        // Mipmap is searched first, so a mipmap wins over a drawable of the same name.
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        if (id == 0) {
            // getIdentifier gives 0 when the name is found in neither type.
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable != null) {
            // Bounds are cut to whole pixels: a size of 24.7 gives 24 x 24. Without bounds, a
            // compound drawable draws at zero size.
            drawable.setBounds(0, 0, (int) size, (int) size);
        }
        return drawable;
    }
}
