package com.selnotro.atwork.modules.voip.fragment;

import com.selnotro.atwork.infrastructure.utils.LogUtil;

/**
 * Notes the moments of a call that the originator's side reports: when the call got connected.
 */
public class CallEventReporter {

    /**
     * Wall-clock milliseconds of the last connect; each report overwrites it.
     */
    private static long sConnectedAtMillis;

    /** The originator's call is connected now. */
    public static void reportCallConnected() {
        sConnectedAtMillis = System.currentTimeMillis();
        LogUtil.e("voip", "call connected at " + sConnectedAtMillis);
    }
}
