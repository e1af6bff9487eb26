package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

import java.util.UUID;

/**
 * A share message (body type "card"): a user's business card or an invitation into an
 * organisation, made by create and addressed when it is sent.
 */
public class ChatPostFactory extends ChatPostMessage {

    public static final String BODY_CARD = "card";

    /** What the card shares. */
    public enum ShareType {
        BusinessCard,
        OrgInviteBody,
        Link
    }

    public String getShareType() {
        // Null when no share type was set or parsed; otherwise the constant's name, such as
        // "BusinessCard".
        return mShareType == null ? null : mShareType.name();
    }

    public CardPost getShareItem() {
        return mCardPost;
    }

    @SerializedName("share_type")
    public ShareType mShareType;

    @SerializedName("card")
    public CardPost mCardPost;

    /**
     * A new share message of the card from the user (id, domain and name; the avatar is not
     * kept), to a chat of the type. Its receiver is set when it is sent (initMessage, or the chat
     * it is sent in).
     */
    public static ChatPostFactory create(CardPost post, String fromId, String fromDomainId, String fromName, String fromAvatar,
                                         ChatType chatType, MessageType messageType, ShareType shareType) {
        ChatPostFactory message = new ChatPostFactory();
        // A fresh random id, so sharing the same card twice makes two separate messages.
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.from = fromId;
        message.mFromDomain = fromDomainId;
        message.mMyName = fromName;
        message.mToType = chatType;
        message.mBodyType = BODY_CARD;
        message.mShareType = shareType;
        message.mCardPost = post;
        return message;
    }

    @Override
    public String getSessionShowText() {
        // Invitations show the card's description. Every other share type, including none, shows
        // its name. Both branches read the card, so it must be set.
        if (ShareType.OrgInviteBody == mShareType) {
            return AtworkApplication.getResourceString(R.string.chat_org_invite_message, mCardPost.mDescription);
        }
        return AtworkApplication.getResourceString(R.string.chat_card_message, mCardPost.mName);
    }
}
