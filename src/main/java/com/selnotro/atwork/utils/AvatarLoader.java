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
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Shows avatars: from their URLs, or from the server's media store when the avatar is a media id.
 */
public class AvatarLoader {

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);

        void onImageLoadFailed();
    }

    /** Shows the image at url; the options' default image while it loads, or if there is none. */
    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(toUri(url), imageView, options);
    }

    /** Round avatars, with the default avatar while loading, for no URL and on failure. */
    public static DisplayImageOptions getAvatarOptions() {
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
        if (avatar == null || avatar.isEmpty() || avatar.contains("://")) {
            return avatar;
        }
        if (avatar.startsWith("/")) {
            return "file://" + avatar;
        }
        return MediaApi.getMediaUrl(avatar);
    }
}
