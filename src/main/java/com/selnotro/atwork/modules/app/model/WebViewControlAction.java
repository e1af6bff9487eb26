package com.selnotro.atwork.modules.app.model;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.CardPost;

import java.io.Serializable;

/**
 * What the web view screen opens: the address, its title and how the screen shows it.
 */
public class WebViewControlAction implements Serializable {

    public String mUrl;
    public String mTitle;
    /**
     * Sharing is on unless setNeedShare(false) is called.
     */
    public boolean mNeedShare = true;
    public boolean mHideTitle = false;
    /** Opened from the floating button over other apps (WebUrlFloatService). */
    public boolean mFromFloatView = false;
    /**
     * The action is Serializable; writing it fails unless this card, when set, is serializable
     * too.
     */
    public CardPost mArticleItem;

    /**
     * Each setter returns this, so calls chain: newAction().setUrl(url).setTitle(title).
     */
    public static WebViewControlAction newAction() {
        return new WebViewControlAction();
    }

    public WebViewControlAction setUrl(String url) {
        mUrl = url;
        return this;
    }

    /** The page as a link card, for sharing it. */
    public WebViewControlAction setArticleItem(CardPost articleItem) {
        mArticleItem = articleItem;
        return this;
    }

    public WebViewControlAction setTitle(String title) {
        mTitle = title;
        return this;
    }

    public WebViewControlAction setNeedShare(boolean needShare) {
        mNeedShare = needShare;
        return this;
    }

    public WebViewControlAction setHideTitle(boolean hideTitle) {
        mHideTitle = hideTitle;
        return this;
    }

    public WebViewControlAction setFromFloatView(boolean fromFloatView) {
        mFromFloatView = fromFloatView;
        return this;
    }
}
