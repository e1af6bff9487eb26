package com.selnotro.atwork.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.PersonalInfoType;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.utils.AppConfigUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows and hides the soft keyboard of an activity through InputMethodManager, and tells the
 * user of a permission that the app was refused.
 */
public class KeyboardUtils {

    /**
     * Uses the window token of the focused view, or of the decor view when nothing has focus.
     * Does nothing for a null activity.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's token still names this window, so the
            // keyboard is still hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The text as shown in a one-line row: trimmed, its line breaks as spaces; null gives "".
     */
    public static String getDisplayText(String text) {
        // Trimmed first. Then each run of line breaks, with the blanks around it, becomes one
        // space: "a \n\n b" gives "a b". Spaces inside a line stay.
        return text == null ? "" : text.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }

    /** The session's last message as its row shows it: one line. */
    public static String formatSessionText(Session session, String text) {
        // The session is not used.
        return getDisplayText(text);
    }

    /** The session's title: the other user's or the discussion's name, else its id. */
    public static String getSessionTitle(Session session) {
        // A null or empty name falls back to the identifier.
        return TextUtils.isEmpty(session.name) ? session.identifier : session.name;
    }

    /**
     * Does nothing once the activity has been collected.
     */
    public static void hideKeyboard(WeakReference<Activity> activityRef) {
        // A null reference is treated like a collected activity.
        hideKeyboard(activityRef == null ? null : activityRef.get());
    }

    /** Hides the keyboard that types into the view. */
    /** The mention's text drawn as a picture, so that it stays one piece in the input. */
    public static Bitmap createAtBitmap(Context context, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 16sp is turned into pixels with scaledDensity, so it follows the user's font size: at
        // 3.0 it is 48 px.
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(ContextCompat.getColor(context, R.color.common_blue_bg));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured text and height runs from ascent to descent, both rounded up. Each
        // is at least 1 px, because createBitmap throws for a zero size, as with empty text.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent)), Bitmap.Config.ARGB_8888);
        // ascent is negative, so a baseline at -ascent puts the tallest glyph's top at the
        // bitmap's top edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /** The text with the localised mention of all members written as "@all", which the server knows. */
    public static String replaceAtAll(String text) {
        // Every "@" followed by the localised all-members word is replaced. A null text throws.
        return text.replace("@" + AtworkApplication.getResourceString(R.string.at_all_group), "@all");
    }

    public static void hideKeyboard(Context context, View view) {
        // A view not attached to a window has no token, and then nothing is hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Gives the view the focus and shows the keyboard for it. */
    public static void showKeyboard(Context context, View view) {
        // Focus comes first, because the input method only shows for the focused view.
        // SHOW_IMPLICIT asks without forcing, so the system may keep the keyboard hidden.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Says that the app lacks the permission, with a button to the app's page in the system
     * settings, where the user can grant it.
     */
    public static void showPermissionAlert(Context context, String permission) {
        // Nothing is shown for a finishing activity, where showing a dialog can throw.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        CharSequence name = permission;
        try {
            PackageManager pm = context.getPackageManager();
            name = pm.getPermissionInfo(permission, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown permission falls back to the text after its last dot:
            // "android.permission.CAMERA" gives "CAMERA".
            name = permission.substring(permission.lastIndexOf('.') + 1);
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.permission_denied_alert, context.getString(R.string.app_name), name))
                .setPositiveButton(R.string.go_to_setting, (dialog, which) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A dialog that says a permission was denied, with the message given; the caller shows it. */
    public static AlertDialogBuilder createPermissionDialog(Activity activity, String message) {
        return new AlertDialogBuilder(activity).setTitleText(R.string.permission_denied_title).setContent(message);
    }

    /** The names of the files in the login user's app download directory. */
    public static String[] getDownloadedFiles(Activity activity) {
        // File.list gives null when the directory does not exist or cannot be read, so callers
        // must check.
        return new File(AppConfigUtil.getInstance().getAppDownloadPath(AccountManager.getInstance().getLoginUser(activity))).list();
    }

    /** Whether a phone call of the system rings or goes on now. */
    public static boolean isInSystemCall() {
        TelephonyManager telephonyManager = (TelephonyManager) AtworkApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service counts as no call. Ringing and off-hook both count as a call.
        return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /** Whether the floating tip was left shown, as kept in the app's preferences; off at first. */
    public static boolean isFloatTipShown(Context context) {
        return context.getSharedPreferences("float_tip", Context.MODE_PRIVATE).getBoolean("float_tip_shown", false);
    }

    /** Hides the keyboard; the keyboard is only ever shown by a field asking for it. */
    public static void setKeyboardVisible(Activity activity, boolean visible) {
        // A true value does nothing.
        if (!visible) {
            hideKeyboard(activity);
        }
    }

    /** The label of a profile detail: its own alias, else its kind's name. */
    public static String getInfoTypeLabel(PersonalInfoType infoType) {
        // A null or empty alias falls back to the kind's name, matched ignoring case. Any other
        // kind gives "".
        if (infoType.mAlias != null && !infoType.mAlias.isEmpty()) {
            return infoType.mAlias;
        }
        Context context = AtworkApplication.appContext;
        if (Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(infoType.type)) {
            return context.getString(R.string.personal_info_mobile);
        } else if (Employee.InfoType.TEL_PHONE.equalsIgnoreCase(infoType.type)) {
            return context.getString(R.string.personal_info_tel);
        } else if (Employee.InfoType.EMAIL.equalsIgnoreCase(infoType.type)) {
            return context.getString(R.string.personal_info_email);
        }
        return "";
    }

}
