package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

import java.util.UUID;

/**
 * An event that the login user sends to a service app (a menu entry or a template button was
 * tapped): the event's key, which the app answers in the chat. The chat shows no row for it.
 */
public class EventMessage extends ChatPostMessage {

    public static final String BODY_EVENT = "event";

    @SerializedName("event_value")
    public String value;

    /**
     * A new event of the login user (from, fromDomain, myName) to the app (to, toDomain, orgId).
     * The type, the sender type and the two avatars are not kept.
     */
    public static EventMessage newInstance(String value, MessageType type, String from, String to, ChatType fromType, ChatType toType,
                                           String fromDomain, String toDomain, String orgId, String myAvatar, String myName,
                                           String appAvatar, String appId) {
        EventMessage message = new EventMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = System.currentTimeMillis();
        message.mBodyType = BODY_EVENT;
        // The key also serves as the session-list text (getSessionShowText).
        message.value = value;
        message.from = from;
        message.to = to;
        message.mFromDomain = fromDomain;
        message.mToDomain = toDomain;
        message.mToType = toType;
        message.mOrgId = orgId;
        message.mMyName = myName;
        return message;
    }

    @Override
    public String getSessionShowText() {
        // The raw key, not a localised text; null when none was given.
        return value;
    }
}
