package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen-size checks in dp, from the resources' DisplayMetrics (the full display, in the current
 * orientation).
 */
public class DeviceUtil {

    /**
     * True when the screen is narrower than 360dp.
     */
    public static boolean isSmallWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by density gives dp: 1080px at density 3 is exactly 360dp, which is not
        // small.
        return dm.widthPixels / dm.density < 360;
    }

    /**
     * True when the screen is shorter than 600dp.
     */
    public static boolean isSmallHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The height of the current orientation, so the same device may be small only in
        // landscape.
        return dm.heightPixels / dm.density < 600;
    }

    /**
     * The copyright line is left out only on small-height screens, where it would crowd the form.
     */
    public static boolean shouldShowCopyright(Context context) {
        return !isSmallHeight(context);
    }

    /** Pictures are scaled through a decoded bitmap, not by their bytes, on custom ROMs. */
    public static boolean shouldDecodeWithBitmap() {
        return isCustomRom();
    }

    /** A custom ROM: the build's display id names one (MIUI, Flyme, EMUI, ColorOS...). */
    public static boolean isCustomRom() {
        // A null display id is taken as empty, so the check gives false instead of throwing; the
        // root locale keeps lowercasing the same whatever the device language.
        String display = android.os.Build.DISPLAY == null ? "" : android.os.Build.DISPLAY.toLowerCase(java.util.Locale.ROOT);
        return display.contains("miui") || display.contains("flyme") || display.contains("emui") || display.contains("coloros");
    }

    /** A maker whose system keeps the floating window permission in its own settings. */
    public static boolean isVendorRom() {
        // Exact names, not substrings, after lowercasing; a null maker is no vendor ROM.
        String maker = android.os.Build.MANUFACTURER == null ? "" : android.os.Build.MANUFACTURER.toLowerCase(java.util.Locale.ROOT);
        return maker.equals("xiaomi") || maker.equals("meizu") || maker.equals("huawei") || maker.equals("oppo") || maker.equals("vivo");
    }
}
