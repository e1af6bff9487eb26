package com.selnotro.skin.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

/**
 * The skin's colours by key: key "c13" is the colour resource skin_c13 of the app.
 */
public class SkinHelper {

    private static final String COLOR_PREFIX = "skin_";

    /** The colour of a tab's text while another tab is selected. */
    public static int getTabNormalColor() {
        return getColor("tab_normal");
    }

    /** The colour of the selected tab's text. */
    public static int getTabSelectedColor() {
        return getColor("tab_selected");
    }

    /** Same as {@link #getColor(String)}; a null key gives the primary colour. */
    public static int getColorByKey(String key) {
        return getColor(key);
    }

    /** The skin colour of the key; the theme's primary colour when the skin has no such key. */
    public static int getColor(String key) {
        // Uses the application's context, so no activity is needed, but appContext must be set
        // before the first call.
        Context context = AtworkApplication.appContext;
        // getIdentifier looks the name up at run time and gives 0 when there is none: key "c13"
        // finds skin_c13.
        int id = context.getResources().getIdentifier(COLOR_PREFIX + key, "color", context.getPackageName());
        // Any key without a skin colour, a typo included, quietly gets common_blue_bg instead of
        // failing.
        if (id == 0) {
            id = R.color.common_blue_bg;
        }
        // Reads the colour through ContextCompat, which also works on systems older than API level
        // 23.
        return ContextCompat.getColor(context, id);
    }

    /** The theme's main colour (titles, actions). */
    public static int getPrimaryColor() {
        return getColor("primary");
    }

    /** The colour of things that stand back (an unselected tab). */
    public static int getSecondaryColor() {
        return getColor("secondary");
    }

    /** The colour of typed text. */
    public static int getPrimaryTextColor() {
        return getColor("text_primary");
    }

    /** The colour of hints. */
    public static int getSecondaryTextColor() {
        return getColor("text_secondary");
    }
}
