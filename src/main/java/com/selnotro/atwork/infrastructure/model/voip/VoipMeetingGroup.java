package com.selnotro.atwork.infrastructure.model.voip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The members of a group meeting, with the meeting's id, name and avatar.
 */
public class VoipMeetingGroup {

    public String mMeetingId;

    public String mName;

    public String mAvatar;

    /** When the meeting started. */
    public long mTime;

    /**
     * Copy-on-write, so iterating, as getMemberByUserId does, never throws when the list changes
     * meanwhile. Each change copies the whole list.
     */
    public List<VoipMeetingMember> members = new CopyOnWriteArrayList<>();

    /**
     * Returns the first member with that id, or null when none matches. A null userId also gives
     * null, because members with null ids are skipped.
     */
    public VoipMeetingMember getMemberByUserId(String userId) {
        for (VoipMeetingMember member : members) {
            if (member.mUserId != null && member.mUserId.equals(userId)) {
                return member;
            }
        }
        return null;
    }
}
