package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

/**
 * A voice message; the chat marks it once the login user has played it.
 */
public class VoiceMessage extends ChatPostMessage {

    /** Whether the login user has played it. */
    public boolean play;

    @Override
    public String getSessionShowText() {
        return AtworkApplication.getResourceString(R.string.session_voice_message);
    }
}
