package com.selnotro.atwork.modules.aboutme.fragment;

/**
 * The about-me tab's helper: tells the open tab that the selected VPN changed, so its VPN row
 * shows the new one.
 */
public class AboutMeManager {

    /**
     * One listener at a time: a newer tab replaces an older one.
     */
    private static Runnable sVpnChangedListener;

    /** The tab sets its listener while its view exists, and null when the view goes. */
    public static void setOnVpnChangedListener(Runnable listener) {
        sVpnChangedListener = listener;
    }

    /**
     * Does nothing while no tab's view exists.
     */
    public static void notifyVpnChanged() {
        if (sVpnChangedListener != null) {
            sVpnChangedListener.run();
        }
    }
}
