package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

/**
 * A red envelope message; the session list shows its greeting.
 */
public class RedEnvelopeChatMessage extends ChatPostMessage {

    public static final String BODY_RED_ENVELOPE = "red_envelope";

    @Override
    public String getSessionShowText() {
        // A missing greeting becomes "", so the line never reads "null".
        return AtworkApplication.getResourceString(R.string.red_envelope_session_text, mRemark == null ? "" : mRemark);
    }
}
