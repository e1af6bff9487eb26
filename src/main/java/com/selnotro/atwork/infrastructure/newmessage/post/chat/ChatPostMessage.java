package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import android.content.Context;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelope;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.modules.chat.service.SessionManager;

import java.util.UUID;

/**
 * A message that a user posts into a chat; each kind of body (text, voice, ...) is a subclass.
 * A red envelope message also carries the envelope: the greeting, the split rule, the transaction
 * on the server and what became of it (money grabbed, snapped up, expired, rolled back).
 */
public abstract class ChatPostMessage extends ChatMessage implements RedEnvelope, Cloneable {

    public String mDisplayName;

    public String mDisplayAvatar;

    @SerializedName("remark")
    public String mRemark;

    @SerializedName("red_envelope_rule")
    public RedEnvelopeRule mRedEnvelopeRule;

    @SerializedName("transaction_id")
    public String mTransactionId;

    /** The money (cents) that the login user grabbed of the envelope, as the server answers. */
    @SerializedName("grabbed_money")
    public long mGrabbedMoney;

    /** Whether no share of the envelope is left, as the server answers. */
    @SerializedName("snapped_up")
    public boolean mSnappedUp;

    /**
     * Set only through setExpired; nothing shown here clears it again.
     */
    public boolean mRedEnvelopeExpired;

    public boolean mRolledBack;

    /** The message as one line of text, as the session list shows it. */
    public abstract String getSessionShowText();

    public boolean isDiscussionChat() {
        return ChatType.Discussion == mToType;
    }

    /** An envelope for one user: only that user can grab it. */
    public boolean isSingleRedEnvelope() {
        // Every chat type other than Discussion counts as single, App and Bing included.
        return !isDiscussionChat();
    }

    /** An envelope in a discussion, shared among its members. */
    public boolean isGroupRedEnvelope() {
        return isDiscussionChat();
    }

    public void setGrabbedMoney(long money) {
        mGrabbedMoney = money;
    }

    public void setRolledBack() {
        mRolledBack = true;
    }

    public void setExpired() {
        mRedEnvelopeExpired = true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Made public so that callers outside the message classes can copy a message.
        return super.clone();
    }

    @Override
    public String getSenderId() {
        return from;
    }

    @Override
    public String getSenderDomain() {
        return mFromDomain;
    }

    @Override
    public String getGreeting() {
        return mRemark;
    }

    @Override
    public RedEnvelopeRule getRedEnvelopeType() {
        return mRedEnvelopeRule;
    }

    @Override
    public long getAmount(Context context) {
        // The context goes unused. The amount is 0 until the server's answer or setGrabbedMoney
        // sets it.
        return mGrabbedMoney;
    }

    @Override
    public boolean isDiscussion() {
        return isDiscussionChat();
    }

    /** The name of the discussion's session, or null. */
    @Override
    public String getDiscussionName() {
        // Only a discussion looks up a session, by the receiver id. A user chat answers null
        // without any lookup.
        Session session = isDiscussionChat() ? SessionManager.getSession(to) : null;
        return session == null ? null : session.name;
    }

    /** Builds an outgoing red envelope message from the login user. */
    public static class Builder {

        /**
         * One message per builder. Every build returns this same object, stamped again with a new
         * id and time.
         */
        private final RedEnvelopeChatMessage mMessage = new RedEnvelopeChatMessage();

        public Builder setContext(Context context) {
            // The sender is the login user of this context. Without this call, from and the sender
            // domain stay unset.
            mMessage.from = AccountManager.getInstance().getLoginUserId(context);
            mMessage.mFromDomain = AccountManager.getInstance().getLoginDomainId(context);
            return this;
        }

        public Builder setChatId(String chatId) {
            mMessage.to = chatId;
            return this;
        }

        public Builder setChatDomainId(String chatDomainId) {
            mMessage.mToDomain = chatDomainId;
            return this;
        }

        public Builder setChatType(ChatType chatType) {
            mMessage.mToType = chatType;
            return this;
        }

        public Builder setRemark(String remark) {
            mMessage.mRemark = remark;
            return this;
        }

        public Builder setRedEnvelopeRule(RedEnvelopeRule rule) {
            mMessage.mRedEnvelopeRule = rule;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            mMessage.mTransactionId = transactionId;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mMessage.mDisplayName = displayName;
            return this;
        }

        public Builder setDisplayAvatar(String displayAvatar) {
            mMessage.mDisplayAvatar = displayAvatar;
            return this;
        }

        public Builder setOrgId(String orgId) {
            mMessage.mOrgId = orgId;
            return this;
        }

        public ChatPostMessage build() {
            // Id and time are stamped at build, not when the builder was made. The body type is
            // always red envelope, whatever chat type was set.
            mMessage.deliveryId = UUID.randomUUID().toString();
            mMessage.deliveryTime = System.currentTimeMillis();
            mMessage.mBodyType = RedEnvelopeChatMessage.BODY_RED_ENVELOPE;
            return mMessage;
        }
    }
}
