/*
 * Picks a meeting session's avatar: a null or empty avatar string falls back to the bundled
 * meeting icon, and any other value goes to the shared avatar loader. session and imageView must
 * be non-null.
 */
package com.selnotro.atwork.modules.meeting.helper;

import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * Avatars of meeting chats: the meeting's avatar, else the meeting icon.
 */
public class MeetingAvatarHelper {

    public static void setMeetingAvatar(Session session, ImageView imageView) {
        if (session.avatar == null || session.avatar.isEmpty()) {
            imageView.setImageResource(R.mipmap.icon_meeting);
        } else {
            AvatarLoader.loadAvatar(session.avatar, imageView, true, true);
        }
    }
}
