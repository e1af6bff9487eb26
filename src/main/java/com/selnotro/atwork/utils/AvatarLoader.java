package com.selnotro.atwork.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selnotro.atwork.R;
import com.foreverht.cache.UserCache;
import com.foreverht.db.service.repository.AppDbHelper;
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.chat.service.SessionManager;

/**
 * Shows avatars: from their URLs, or from the server's media store when the avatar is a media id.
 * <p>
 * Avatars by user, session or app rather than by address.
 */
public class AvatarLoader {

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);

        void onImageLoadFailed();
    }

    /** Shows the image at url; the options' default image while it loads, or if there is none. */
    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        // The avatar goes through toUri first, so media ids and file paths work as well as URLs.
        ImageLoader.getInstance().displayImage(toUri(url), imageView, options);
    }

    /** Round avatars, with the default avatar while loading, for no URL and on failure. */
    public static DisplayImageOptions getAvatarOptions() {
        // A new options object on each call. Radius 180 px draws a full circle only for images up
        // to 360 px across.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.default_login_avatar)
                .showImageForEmptyUri(R.mipmap.default_login_avatar)
                .showImageOnFail(R.mipmap.default_login_avatar)
                .displayer(new RoundedBitmapDisplayer(180))
                .build();
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options, ImageLoadCallback callback) {
        // The callback must not be null. A load cancelled because the view was reused reaches
        // neither method.
        ImageLoader.getInstance().displayImage(toUri(url), imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // An empty URL completes with no image: the default is shown.
                if (loadedImage == null) {
                    callback.onImageLoadFailed();
                } else {
                    callback.onImageLoaded(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onImageLoadFailed();
            }
        });
    }

    /** Pictures kept in memory and on disk, with nothing shown while they load. */
    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** Like getDefaultOptions, with the placeholder picture while loading, for no URL and on failure. */
    public static DisplayImageOptions getPlaceholderSize(int placeholderRes) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes).build();
    }

    /** The avatar with this media id (or URL); round when circle. */
    public static void loadAvatar(String avatar, ImageView imageView, boolean circle, boolean showDefault) {
        displayImage(avatar, imageView, buildOptions(R.mipmap.default_photo, circle, showDefault));
    }

    /** The user's avatar, as this device knows the user; the default one for a user it does not know. */
    public static void loadUserAvatar(ImageView imageView, String userId, String domainId, boolean circle, boolean showDefault) {
        User user = UserCache.getInstance().getUser(userId);
        loadAvatar(user == null ? null : user.mAvatar, imageView, circle, showDefault);
    }

    /** The avatar of the session's user or discussion. */
    public static void loadSessionAvatar(ImageView imageView, Session session, boolean circle, boolean showDefault) {
        loadAvatar(session.avatar, imageView, circle, showDefault);
    }

    /** With showDefault, the default image while loading, for no avatar and on failure. */
    private static DisplayImageOptions buildOptions(int defaultRes, boolean circle, boolean showDefault) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (showDefault) {
            // Without showDefault, no placeholder is set for loading, for no avatar or for
            // failure.
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        if (circle) {
            builder.displayer(new RoundedBitmapDisplayer(180));
        }
        return builder.build();
    }

    /** Options with the default image while loading, for no URL and on failure; corners rounded by the radius (-1: square). */
    public static DisplayImageOptions buildOptions(int defaultRes, int cornerRadius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes);
        // A radius of 0 or below, such as -1, leaves the image square.
        if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        return builder.build();
    }

    /** The default photo's options, corners rounded by the radius (-1: square). */
    public static DisplayImageOptions getOptions(int cornerRadius) {
        return buildOptions(R.mipmap.default_photo, cornerRadius);
    }

    /** Square avatars with the default photo. */
    public static DisplayImageOptions buildDefaultOptions() {
        return buildOptions(R.mipmap.default_photo, -1);
    }

    /** A URL stays as it is; a file path becomes its file URI; a media id becomes its address on the server; empty stays empty. */
    private static String toUri(String avatar) {
        // Checking for "://" first keeps URLs as they are, whatever their path looks like. Null
        // and empty pass through, so the options' image for no URL applies.
        if (avatar == null || avatar.isEmpty() || avatar.contains("://")) {
            return avatar;
        }
        if (avatar.startsWith("/")) {
            return "file://" + avatar;
        }
        // Anything else is taken as a media id and turned into its address on the server.
        return MediaApi.getMediaUrl(avatar);
    }

    public static String getSessionAvatar(Session session) {
        return session.avatar;
    }

    /** Shows the stored user's avatar in the view; nothing when the user or the avatar is unknown. */
    public static void loadAvatar(ImageView imageView, String userId, String domainId, boolean needCircle, boolean useCache) {
        User user = UserManager.getInstance().getUserById(userId);
        // An unknown user or an empty avatar leaves the view as it is.
        if (user != null && user.mAvatar != null && !user.mAvatar.isEmpty()) {
            displayImage(user.mAvatar, imageView, getAvatarOptions());
        }
    }

    /** Shows the discussion's avatar as kept with its session; the view keeps its picture otherwise. */
    public static void showDiscussionAvatar(ImageView imageView, String discussionId, boolean needCircle, boolean useCache) {
        Session session = SessionManager.getSession(discussionId);
        if (session != null && session.avatar != null && !session.avatar.isEmpty()) {
            displayImage(session.avatar, imageView, getAvatarOptions());
        }
    }

    /** Shows the icon of the app that the apps tab keeps; the view keeps its own picture otherwise. */
    public static void displayAppAvatar(ImageView imageView, String appId, String orgId, boolean needCircle, boolean useCache) {
        for (App app : AppDbHelper.getInstance().queryAppsByOrg(orgId)) {
            // Every stored app with the id and an icon is displayed, so when several match, the
            // last one wins. Each app must have a non-null mAppId.
            if (app.mAppId.equals(appId) && app.mIcon != null && !app.mIcon.isEmpty()) {
                displayImage(app.mIcon, imageView, getAvatarOptions());
            }
        }
    }

    /** Shows the avatar of a call member or a user handle: its own address, else the stored user's. */
    public static void display(Object who, ImageView imageView) {
        String avatar = null;
        String userId = null;
        String domainId = null;
        // Only call members and user handles are read; any other object leaves the view as it is.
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
        // The object's own avatar comes first; the stored user is looked up only when it has none.
        if (avatar != null && !avatar.isEmpty()) {
            displayImage(avatar, imageView, getAvatarOptions());
        } else if (userId != null) {
            loadAvatar(imageView, userId, domainId, true, true);
        }
    }

    /** Shows the avatar with this media id (or URL), the default one when there is none. */
    public static void displayAvatar(ImageView imageView, String avatar, boolean needCircle, boolean showDefault) {
        loadAvatar(avatar, imageView, needCircle, showDefault);
    }
}
