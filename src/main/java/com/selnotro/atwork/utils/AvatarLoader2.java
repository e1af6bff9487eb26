package com.selnotro.atwork.utils;

import android.widget.ImageView;

import com.foreverht.db.service.repository.AppDbHelper;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.service.SessionManager;

/**
 * Avatars by user, session or app rather than by address.
 */
public class AvatarLoader2 {

    public static String getSessionAvatar(Session session) {
        return session.avatar;
    }

    /** Shows the stored user's avatar in the view; nothing when the user or the avatar is unknown. */
    public static void loadAvatar(ImageView imageView, String userId, String domainId, boolean needCircle, boolean useCache) {
        User user = UserManager.getInstance().getUserById(userId);
        if (user != null && user.mAvatar != null && !user.mAvatar.isEmpty()) {
            AvatarLoader.displayImage(user.mAvatar, imageView, AvatarLoader.getAvatarOptions());
        }
    }

    /** Shows the discussion's avatar as kept with its session; the view keeps its picture otherwise. */
    public static void showDiscussionAvatar(ImageView imageView, String discussionId, boolean needCircle, boolean useCache) {
        Session session = SessionManager.getSession(discussionId);
        if (session != null && session.avatar != null && !session.avatar.isEmpty()) {
            AvatarLoader.displayImage(session.avatar, imageView, AvatarLoader.getAvatarOptions());
        }
    }

    /** Shows the icon of the app that the apps tab keeps; the view keeps its own picture otherwise. */
    public static void displayAppAvatar(ImageView imageView, String appId, String orgId, boolean needCircle, boolean useCache) {
        for (App app : AppDbHelper.getInstance().queryAppsByOrg(orgId)) {
            if (app.mAppId.equals(appId) && app.mIcon != null && !app.mIcon.isEmpty()) {
                AvatarLoader.displayImage(app.mIcon, imageView, AvatarLoader.getAvatarOptions());
            }
        }
    }

    /** Shows the avatar of a call member or a user handle: its own address, else the stored user's. */
    public static void display(Object who, ImageView imageView) {
        String avatar = null;
        String userId = null;
        String domainId = null;
        if (who instanceof VoipMeetingMember) {
            VoipMeetingMember member = (VoipMeetingMember) who;
            avatar = member.mAvatar;
            userId = member.mUserId;
            domainId = member.mDomainId;
        } else if (who instanceof UserHandleInfo) {
            UserHandleInfo handle = (UserHandleInfo) who;
            avatar = handle.mAvatar;
            userId = handle.mUserId;
            domainId = handle.mDomainId;
        }
        if (avatar != null && !avatar.isEmpty()) {
            AvatarLoader.displayImage(avatar, imageView, AvatarLoader.getAvatarOptions());
        } else if (userId != null) {
            loadAvatar(imageView, userId, domainId, true, true);
        }
    }

    /** Shows the avatar with this media id (or URL), the default one when there is none. */
    public static void displayAvatar(ImageView imageView, String avatar, boolean needCircle, boolean showDefault) {
        AvatarLoader.loadAvatar(avatar, imageView, needCircle, showDefault);
    }
}
