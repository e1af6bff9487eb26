package com.selnotro.atwork.modules.chat.audio;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.CardPost;

/**
 * The pictures of shared links.
 */
public class ChatLinkUtils {

    /** The link's cover picture, or null when it has none. */
    public static String getCoverUrl(CardPost link) {
        // A null link gives null rather than throwing.
        return link == null ? null : link.mCoverUrl;
    }
}
