package com.selnotro.skin.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.skin.helper.SkinHelper;

/**
 * Applies the skin to views built in code: a TextView whose tag is "skin:KEY" gets the skin
 * colour of KEY as its text colour.
 */
public class SkinManager {

    private static final String TAG_PREFIX = "skin:";

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** Applies the skin to the view and everything in it. */
    public void applySkin(ViewGroup root) {
        // A null root is ignored.
        if (root != null) {
            apply(root);
        }
    }

    /**
     * Depth first: the view itself, then each child in order.
     */
    private void apply(View view) {
        Object tag = view.getTag();
        // The key is the rest of the tag after "skin:"; an unknown key gets the fallback colour of
        // SkinHelper.getColor.
        if (view instanceof TextView && tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            ((TextView) view).setTextColor(SkinHelper.getColor(((String) tag).substring(TAG_PREFIX.length())));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i));
            }
        }
    }
}
