package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.AttachmentChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatCommand;

/**
 * Hears taps on the image and file replies of a bing.
 */
public interface ReplyClickListener {

    /**
     * An image reply comes as its chat command, a file reply as its message.
     */
    void onImageReplyClick(ChatCommand chatCommand);

    void onFileReplyClick(AttachmentChatMessage message);
}
