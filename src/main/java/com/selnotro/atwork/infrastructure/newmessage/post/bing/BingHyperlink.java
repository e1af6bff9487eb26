/*
 * Maps a link that a bing carries: Gson fills its address, title, summary and cover image address.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.SerializedName;

/**
 * A link that a bing carries.
 */
public class BingHyperlink extends BingContent {

    @SerializedName("url")
    public String mUrl;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("summary")
    public String mSummary;

    @SerializedName("cover_url")
    public String mCoverUrl;
}
