package com.selnotro.atwork.infrastructure.model.message;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.redenvelope.ChatRedEnvelopePostMessage;

/**
 * A notice shown as a line in a chat (a red envelope grabbed): the user it is from, the user who
 * acted (the operator) and its text.
 */
public class ChatMessage extends ChatPostMessage {

    private static final Gson GSON = new Gson();

    @SerializedName("operator")
    public String mOperatorId;

    @SerializedName("operator_domain")
    public String mOperatorDomain;

    @SerializedName("text")
    public String mContent;

    /** The chat line of the notice that the server sent. */
    public static ChatMessage newInstance(Context context, ChatRedEnvelopePostMessage postMessage) {
        // Copies by writing the post message to JSON and reading it back as this class. Only
        // fields whose serialized names match carry over; the rest keep their defaults.
        return GSON.fromJson(GSON.toJson(postMessage), ChatMessage.class);
    }

    public void setContent(String content) {
        mContent = content;
    }

    /** The discussion the notice is in, or null in a chat with a user. */
    public String getDiscussionId() {
        return isDiscussionChat() ? to : null;
    }

    @Override
    public String getSessionShowText() {
        return mContent;
    }
}
