package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.SendStatus;

import java.io.Serializable;

/**
 * One chat of the login user, as the session list shows it: with whom (a user or a discussion),
 * the last message and its time, and how many messages came since the user last read it.
 */
public class Session implements Serializable {

    /** How the unread tip shows: a plain red dot or an icon instead of the count. */
    public enum TipType {
        RedDot,
        Icon
    }

    /** A last message that the row marks with a label or a colour. */
    public enum LastMessageType {
        At,
        Emergency,
        RedEnvelope,
        Audio
    }

    /** The other user's id, or the discussion's id. */
    @SerializedName("identifier")
    public String identifier;

    @SerializedName("type")
    public SessionType type;

    /** The other user's name or the discussion's name. */
    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("domain_id")
    public String mDomainId;

    /** The organisation of an internal discussion. */
    @SerializedName("org_code")
    public String orgId;

    @SerializedName("last_message")
    public String lastMessageContent;

    /** The user id of the last message's sender. */
    @SerializedName("last_message_from")
    public String lastMessageFrom;

    /** Time of the last message (ms). */
    @SerializedName("last_time")
    public long lastTime;

    /**
     * Private behind a getter and setter; it holds the server's "unread" until setNewMessageCount
     * replaces it.
     */
    @SerializedName("unread")
    private int mNewMessageCount;

    /** Whether the login user muted the session's notices. */
    @SerializedName("notify_silence")
    public boolean notifySilence;

    public transient LastMessageType lastMessageType;

    public transient TipType tipType;

    public transient int tipIcon;

    /** The state of the last message that the login user sent here; null when none is under way. */
    public transient SendStatus sendStatus;

    /** Text typed here but not sent yet. */
    public transient String draft;

    /**
     * Transient, so it is false after a round trip through JSON or Java serialization.
     */
    private transient boolean mTop;

    public boolean isTop() {
        return mTop;
    }

    public boolean isMeeting() {
        // A null type gives false.
        return SessionType.Meeting.equals(type);
    }

    public int getNewMessageCount() {
        return mNewMessageCount;
    }

    public void setNewMessageCount(int count) {
        mNewMessageCount = count;
    }

    /** Two sessions are the same chat when they are with the same user or discussion. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Session)) {
            return false;
        }
        Session other = (Session) o;
        // Needs the same identifier and the same type, so a user and a discussion with equal ids
        // stay apart. A session with a null identifier equals only itself.
        return identifier != null && identifier.equals(other.identifier) && type == other.type;
    }

    @Override
    public int hashCode() {
        // Hashes the identifier alone; equal sessions share it, so this agrees with equals, and
        // sessions that differ only in type share a bucket.
        return identifier == null ? 0 : identifier.hashCode();
    }
}
