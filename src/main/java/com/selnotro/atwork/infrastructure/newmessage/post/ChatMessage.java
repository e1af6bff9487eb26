package com.selnotro.atwork.infrastructure.newmessage.post;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;

import java.io.Serializable;

/**
 * A message in a chat: who sent it to whom, when, and what kind of body it carries.
 */
public class ChatMessage implements Serializable {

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

    /** Where a message of the login user stands; null for a message that came from the server. */
    public transient SendStatus chatStatus;
}
