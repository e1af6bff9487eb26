package com.selnotro.atwork.infrastructure.model.message;

import android.content.Context;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.redenvelope.SessionRedEnvelopePostMessage;

/**
 * A notice about a session that keeps the text the server gave it.
 */
public class SessionMessage extends ChatMessage {

    private static final Gson GSON = new Gson();

    public static SessionMessage newInstance(Context context, SessionRedEnvelopePostMessage postMessage) {
        // Uses the same JSON round trip as ChatMessage.newInstance, so only fields with matching
        // serialized names are copied.
        return GSON.fromJson(GSON.toJson(postMessage), SessionMessage.class);
    }
}
