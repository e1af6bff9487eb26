/*
 * Turns dp into pixels and builds the call screen's confirm and list dialogs from the caller's
 * context. The video tip is a one-time flag: callers ask hasShownVideoTip first, and showVideoTip
 * sets the flag before it shows the toast, so after that first showing hasShownVideoTip returns
 * true.
 */
package com.selnotro.atwork.modules.voip.utils.qsy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.voip.adapter.MenuAdapter;

import java.util.List;

/**
 * Sizes and the small dialogs of the QSY call screens: dp to pixels, the confirm and list
 * dialogs, and the one-time tip that group videos are swiped through.
 */
public class DimensionUtils {

    /**
     * The file and key of the tip flag; the read and the write below must use the same pair, or
     * the tip shows again.
     */
    private static final String PREFS = "tangsdk_ui";

    private static final String KEY_VIDEO_TIP_SHOWN = "video_tip_shown";

    public static float dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density: 16 dp at density 2.0 gives 32.0 px,
        // not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void showConfirmDialog(String title, String message, String okText, String cancelText, Context context,
                                         DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
                                         boolean cancelable) {
        // A null cancelText falls back to the shared cancel title; with cancelable false, back and
        // outside taps don't close the dialog, leaving only the two buttons.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText != null ? cancelText : context.getString(R.string.tangsdk_cancel_btn_title), cancelListener)
                .setCancelable(cancelable)
                .show();
    }

    /** The items as a menu (MenuAdapter: an item titled cancel shows as the cancel row). */
    public static void showListDialog(String title, List<String> items, Context context, DialogInterface.OnClickListener listener) {
        Dialog dialog = new Dialog(context);
        ListView menu = new ListView(context);
        menu.setAdapter(new MenuAdapter(dialog, items, listener::onClick));
        dialog.setTitle(title);
        dialog.setContentView(menu);
        dialog.show();
    }

    public static boolean hasShownVideoTip(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_VIDEO_TIP_SHOWN, false);
    }

    public static void showVideoTip(Context context) {
        // apply() updates the in-memory preferences at once, so a check made right after this
        // already sees true.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_VIDEO_TIP_SHOWN, true).apply();
        Toast.makeText(context, R.string.tangsdk_video_swipe_tip, Toast.LENGTH_LONG).show();
    }
}
