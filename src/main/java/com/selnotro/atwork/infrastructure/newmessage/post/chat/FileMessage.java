package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A message carrying several files; each file is an attachment of it.
 */
public abstract class FileMessage extends ChatPostMessage {

    /**
     * Starts as an empty list, so attachments can be added without a null check.
     */
    public List<AttachmentChatMessage> attachments = new ArrayList<>();
}
