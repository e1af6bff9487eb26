/*
 * Shows a message's send state as text and turns a tap into a resend request. The message is kept,
 * so the click handler reads its status when the tap happens. Only a Not_Send message, with a
 * listener set, is resent.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.listener.ChatAwareListener;

/**
 * Where a message of the login user stands: sending, or not sent with a tap to send it again;
 * nothing once it is sent.
 */
public class ChatSendStatusView extends TextView {

    private ChatMessage mMessage;

    private ChatAwareListener mReSendListener;

    public ChatSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (mMessage != null && SendStatus.Not_Send == mMessage.chatStatus && mReSendListener != null) {
                mReSendListener.onResend(mMessage);
            }
        });
    }

    public void setChatPostMessage(ChatMessage message) {
        mMessage = message;
        // message must not be null. Any status other than sending or not sent hides the view.
        if (SendStatus.Sending == message.chatStatus) {
            setText(R.string.chat_sending);
            setVisibility(VISIBLE);
        } else if (SendStatus.Not_Send == message.chatStatus) {
            setText(R.string.chat_send_failed);
            setVisibility(VISIBLE);
        } else {
            hideStatus();
        }
    }

    public void setReSendListener(ChatAwareListener listener) {
        mReSendListener = listener;
    }

    /**
     * GONE, so the view takes no space in its row.
     */
    public void hideStatus() {
        setVisibility(GONE);
    }
}
