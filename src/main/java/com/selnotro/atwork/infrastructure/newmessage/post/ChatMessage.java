package com.selnotro.atwork.infrastructure.newmessage.post;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;

import java.io.Serializable;

/**
 * A message in a chat: who sent it to whom, when, and what kind of body it carries.
 */
public class ChatMessage implements Serializable {

    /**
     * The body type of a plain text message.
     */
    public static final String BODY_TEXT = "text";

    @SerializedName("msg_id")
    public String deliveryId;

    /** The sender's user id. */
    @SerializedName("from")
    public String from;

    /** The sender's name. */
    @SerializedName("my_name")
    public String mMyName;

    /** The receiving user's id or the discussion's id. */
    @SerializedName("to")
    public String to;

    /** Time the server took the message (ms). */
    @SerializedName("time")
    public long deliveryTime;

    @SerializedName("body_type")
    public String mBodyType;

    public String mFromDomain;

    public String mToDomain;

    @SerializedName("chat_type")
    public ChatType mToType;

    public String mOrgId;

    /**
     * Transient, so Java serialization and Gson skip it, and it is null after either one reads a
     * message back.
     */
    public transient String mMyAvatar;

    /** Where a message of the login user stands; null for a message that came from the server. */
    public transient SendStatus chatStatus;

    /**
     * Addresses the message from the user (from) to the user or discussion (to) with the body
     * type, and keeps the receiver's domain and type and the organisation. The sender's type, the
     * receiving user and the avatar are not kept here.
     */
    /** The text that a search looks through; null for messages without text. */
    public String getSearchableContent() {
        // Subclasses that hold text return it; null by default.
        return null;
    }

    /**
     * Sets neither the id nor the time; the factories set both after this call. context is not
     * read, so null is accepted.
     */
    public void initMessage(Context context, String from, String to, String toDomainId, ChatType fromType, ChatType toType,
                            String bodyType, String orgCode, User toUser, String myName, String myAvatar) {
        this.from = from;
        this.to = to;
        this.mBodyType = bodyType;
        this.mMyName = myName;
        mToDomain = toDomainId;
        mToType = toType;
        mOrgId = orgCode;
    }

    /**
     * The id that JSON carries as msg_id.
     */
    public String getMsgId() {
        return deliveryId;
    }

    /** The media on the server that the message carries (a voice, a file), or null. */
    public String getMediaId() {
        // Image and file messages override this to return their media id.
        return null;
    }
}
