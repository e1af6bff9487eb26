package com.selnotro.atwork.modules.bing.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.BingSourceType;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A bing (an urgent notice) as the login user sees it: who sent it to whom, what it says, its
 * links and attachments, which receivers confirmed it, whether the user flagged it, and the
 * repliers with replies new to the user (ackUserIds) or already seen (readUserIds).
 */
public class BingItem implements Serializable {

    /** Whether the login user has confirmed the bing (its sender counts as confirmed). */
    public enum ConfirmState {
        NOT_CONFIRMED,
        CONFIRMED
    }

    /**
     * The fields named in SerializedName are filled by Gson from those JSON keys.
     */
    @SerializedName("bing_id")
    public String mBingId;

    /** The organisation of a discussion bing, else null. */
    @SerializedName("org_code")
    public String mOrgCode;

    /** The discussion or the user that the bing went to. */
    @SerializedName("receiver_id")
    public String receiverId;

    @SerializedName("domain")
    public String domain;

    @SerializedName("from")
    public String fromUserId;

    @SerializedName("from_domain")
    public String fromDomain;

    @SerializedName("flagged")
    public boolean flagged;

    /** Whether a new reply mentions the login user. */
    @SerializedName("pending")
    public boolean pending;

    /** The id of the reply that mentions the login user while pending. */
    @SerializedName("extra")
    public String extra;

    @SerializedName("content")
    public String mContent;

    /** The voice's length in seconds. */
    @SerializedName("duration")
    public int duration;

    @SerializedName("bing_type")
    public BingType bingType;

    @SerializedName("time")
    public long deliveryTime;

    @SerializedName("target_type")
    public BingSourceType targetType;

    /** The voice's media on the server. */
    @SerializedName("media_id")
    public String mediaId;

    /**
     * With no SerializedName, Gson reads and writes this under the key "readStatus".
     */
    public ReadStatus readStatus;

    /** The message that carried the bing. */
    public transient BingMessage sourceMessage;

    /**
     * The lists start empty, so a bing whose JSON has no such key still has an empty list rather
     * than none.
     */
    @SerializedName("links")
    public List<BingHyperlink> mLinkList = new ArrayList<>();

    @SerializedName("attachments")
    public List<BingAttachment> mAttachList = new ArrayList<>();

    @SerializedName("members")
    public List<BingMember> mMemberList = new ArrayList<>();

    @SerializedName("confirmed_user_ids")
    public List<String> confirmedUserIds = new ArrayList<>();

    @SerializedName("ack_user_ids")
    public List<String> ackUserIds = new ArrayList<>();

    @SerializedName("read_user_ids")
    public List<String> readUserIds = new ArrayList<>();

    public boolean isFromUser(Context context) {
        // A null fromUserId never matches, so such a bing is never the user's own.
        return AtworkApplication.getLoginUserId(context).equals(fromUserId);
    }

    /** Confirmed for its sender, else whether the login user is among the confirmed receivers. */
    public ConfirmState checkConfirmState(Context context) {
        // The sender is checked first, so the sender counts as confirmed without being in
        // confirmedUserIds.
        if (isFromUser(context) || confirmedUserIds.contains(AtworkApplication.getLoginUserId(context))) {
            return ConfirmState.CONFIRMED;
        }
        return ConfirmState.NOT_CONFIRMED;
    }

    /** How many receivers have not confirmed yet. */
    public int getUnconfirmedCount() {
        int count = 0;
        for (BingMember member : mMemberList) {
            // Counted by member id. Confirmed ids that belong to no member are ignored. For
            // example, 3 members with 2 of them confirmed gives 1.
            if (!confirmedUserIds.contains(member.getId())) {
                count++;
            }
        }
        return count;
    }

    public boolean isAllConfirmed() {
        // A bing with no members counts as all confirmed.
        return getUnconfirmedCount() == 0;
    }

    public boolean hasAckedUsers() {
        return !ackUserIds.isEmpty();
    }

    public boolean hasReadUsers() {
        return !readUserIds.isEmpty();
    }
}
