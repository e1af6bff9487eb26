package com.selnotro.atwork.modules.voip.manager.call2.sdk;

import android.widget.ImageView;

import com.tang.gnettangsdk.CGNetTangConference;
import com.tang.gnettangsdk.CGNetTangVariant;

/**
 * The desktop share of a QSY call's conference: who shares ("shareUserID", 0 for nobody) and the
 * view that shows the shared desktop.
 */
public class TangDesktopController {

    private final CGNetTangConference mConference;

    TangDesktopController(CGNetTangConference conference) {
        mConference = conference;
    }

    /**
     * The conference draws the shared desktop into this view.
     */
    public int setView(ImageView view) {
        return mConference.setDesktopView(view);
    }

    public int stopView() {
        return mConference.stopDesktopView();
    }

    /**
     * Reads a desktop property such as "shareUserID" into value; returns the result code.
     */
    public int getPropertyValue(String key, CGNetTangVariant value) {
        return mConference.getDesktopPropertyValue(key, value);
    }
}
