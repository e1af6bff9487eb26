package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a bing, by its media on the server.
 */
public class BingAttachment extends BingContent {

    @SerializedName("media_id")
    public String mMediaId;

    @SerializedName("name")
    public String mName;
}
