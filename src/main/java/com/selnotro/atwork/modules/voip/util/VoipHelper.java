package com.selnotro.atwork.modules.voip.util;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.MeetingCallback;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.model.voip.CallSession;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.manager.MeetingManager;

import java.util.Locale;

/**
 * What the rest of the app asks about the call in progress, and how a call's time is shown.
 */
public class VoipHelper {

    /** Whether a meeting runs on this device now. */
    public static boolean isInMeeting() {
        MeetingCallback voipService = MeetingManager.getInstance().getVoipService();
        return voipService != null && voipService.isActive();
    }

    /**
     * isInMeeting() is checked first, so getVoipService() is not null when it is read here. A null
     * id never matches.
     */
    public static boolean isInMeeting(String meetingId) {
        return isInMeeting() && meetingId != null
                && meetingId.equals(MeetingManager.getInstance().getVoipService().getMeetingId());
    }

    /**
     * Whether a call or a meeting is in progress on this device: both run on the meeting
     * manager's voip service, from the time they start until they end.
     */
    public static boolean isHandlingVoip() {
        // The same state as isInMeeting(), so a change to one changes both.
        return isInMeeting();
    }

    /** Members who don't answer a group meeting are named in a notice and taken out of it. */
    public static boolean needHandleOvertime(MeetingInfo meetingInfo) {
        return meetingInfo != null && meetingInfo.isGroup();
    }

    public static boolean isOvertimeNoticeEnabled() {
        return AppConfig.voipOvertimeNoticeEnabled;
    }

    public static void updateCallSessionStatus(Context context, CallSession callSession, MeetingStatus status) {
        callSession.mStatus = status;
    }

    /** 75 → "01:15", 3675 → "01:01:15". */
    public static String formatDuration(long seconds) {
        // For example, 3675 s is 1 hour; the 75 s left over give 1 minute and 15 seconds.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            // Locale.ROOT keeps the digits ASCII whatever the device's language. Under an hour,
            // the hours part is left out.
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds % 60);
    }

    /** The tip when a pick would pass the meeting's limit of members. */
    public static String getVoipMaxTip(Context context, int limit) {
        // The limit fills the format argument of the string resource.
        return context.getString(R.string.voip_max_member_tip, limit);
    }
}
