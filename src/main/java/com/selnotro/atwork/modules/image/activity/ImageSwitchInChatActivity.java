/*
 * Shows one picture from the static imageList, chosen by the "image_count" extra, in the media
 * preview layout with its send button hidden.
 */
package com.selnotro.atwork.modules.image.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.media.MediaApi;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.MessageFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture at image_count of the pictures (imageList) that the opening screen left.
 */
public class ImageSwitchInChatActivity extends BaseActivity {

    /**
     * A shared static list that must hold the pictures before this screen starts, since onCreate
     * reads it only once.
     */
    public static final List<ChatMessage> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        findViewById(R.id.tv_media_preview_send).setVisibility(android.view.View.GONE);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        // Defaults to 0 when the extra is missing; an index outside the list shows nothing.
        int position = getIntent().getIntExtra("image_count", 0);
        ImageView imageView = findViewById(R.id.iv_media_preview);
        // A ChatCommand is shown through its thumbnail.
        if (position >= 0 && position < imageList.size() && imageList.get(position) instanceof ChatCommand) {
            MessageFileUtils.showThumbnail((ChatCommand) imageList.get(position), imageView);
        } else if (position >= 0 && position < imageList.size()) {
            // Any other message is loaded from the media URL built from its media id, with the
            // default photo's size as the placeholder.
            AvatarLoader.displayImage(MediaApi.getMediaUrl(imageList.get(position).getMediaId()), imageView, AvatarLoader.getPlaceholderSize(R.mipmap.default_photo));
        }
    }
}
