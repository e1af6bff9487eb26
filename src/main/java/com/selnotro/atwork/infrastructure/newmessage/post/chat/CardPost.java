package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.io.Serializable;

/**
 * What a card message shows: a user's business card (the user), or an invitation into an
 * organisation (the organisation, the invitation's text and who invites).
 */
public class CardPost implements Serializable {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    /** The user's or the organisation's name. */
    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("description")
    public String mDescription;

    @SerializedName("inviter_name")
    public String mOrgInviterName;

    /** A shared link: its address, title, summary and cover picture. */
    @SerializedName("url")
    public String url;

    @SerializedName("title")
    public String title;

    @SerializedName("summary")
    public String summary;

    @SerializedName("cover_url")
    public String mCoverUrl;

    /** A business card of the user. */
    public void setCardUser(User user) {
        // Sets only the user fields; the organisation and link fields keep what they had.
        mUserId = user.mUserId;
        mDomainId = user.mDomainId;
        mName = user.getShowName();
        mAvatar = user.mAvatar;
    }

    /** An invitation into the organisation. */
    public void setOrganization(Organization organization) {
        // Also overwrites mDomainId, mName and mAvatar, so a card user set before is lost. The
        // logo becomes the avatar. mDescription and mOrgInviterName are left as they were.
        mOrgCode = organization.mOrgCode;
        mDomainId = organization.mDomainId;
        mName = organization.mName;
        mAvatar = organization.mLogo;
    }
}
