package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;

/**
 * Hears taps on the links and attachments of a bing.
 */
public interface AttachmentClickListener {

    void onLinkClick(BingHyperlink hyperlink);

    /**
     * Only attachments that report isImage() come here; all others go to onFileClick.
     */
    void onImageClick(BingAttachment attachment);

    void onFileClick(BingAttachment attachment);
}
