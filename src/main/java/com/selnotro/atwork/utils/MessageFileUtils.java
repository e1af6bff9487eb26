package com.selnotro.atwork.utils;

import android.content.Context;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;

import pl.droidsonroids.gif.GifImageView;

/**
 * The files of image messages: where the picture is on the device, and showing it.
 */
public class MessageFileUtils {

    public static void setFilePath(ChatCommand message, String path) {
        // Only sets the field; nothing is saved here.
        message.filePath = path;
    }

    /** Shows the picture from its file on the device, else from the server. */
    public static void showThumbnail(ChatCommand message, ImageView imageView) {
        AvatarLoader.displayImage(message.filePath != null ? "file://" + message.filePath : MediaApi.getMediaUrl(message.mediaId),
                imageView, AvatarLoader.getPlaceholderSize(R.mipmap.default_photo));
    }

    /** Shows a GIF's picture and its GIF mark. */
    public static void showGif(Context context, GifImageView gifView, ImageView tagView, ChatMessage message) {
        // The message must be a ChatCommand, or the cast throws ClassCastException. The GIF goes
        // through the same loader as a still picture.
        showThumbnail((ChatCommand) message, gifView);
        tagView.setVisibility(android.view.View.VISIBLE);
    }
}
