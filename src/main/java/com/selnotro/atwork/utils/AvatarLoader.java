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
import com.selnotro.atwork.api.sdk.media.MediaApi;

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

    /** A URL stays as it is; a media id becomes its address on the server; empty stays empty. */
    private static String toUri(String avatar) {
        if (avatar == null || avatar.isEmpty() || avatar.contains("://")) {
            return avatar;
        }
        return MediaApi.getMediaUrl(avatar);
    }
}
