package com.selnotro.atwork.infrastructure;

import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.utils.ToastUtil;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The call in progress, as MeetingManager drives it, whichever SDK runs it (VoipManager for
 * Agora, VoipCallManager for QSY). Where the two managers name one thing differently, each
 * default hands on to the other name, and each manager overrides one of the pair.
 */
public interface MeetingCallback {

    String getMeetingId();

    boolean isGroupMeeting();

    void endCall();

    void setMemberStatus(VoipMeetingMember member, UserStatus status);

    /** The members that are in the meeting or still asked to join it. */
    default List<VoipMeetingMember> getMembersToNotify() {
        // Each pair of defaults calls the other. An implementer must override at least one method
        // of each pair, or the call recurses until StackOverflowError.
        return getJoinedMembers();
    }

    default List<VoipMeetingMember> getJoinedMembers() {
        return getMembersToNotify();
    }

    default VoipMeetingGroup createMeetingGroup() {
        return createGroup();
    }

    default VoipMeetingGroup createGroup() {
        return createMeetingGroup();
    }

    default void addMembers(ArrayList<VoipMeetingMember> members) {
        addGroupMembers(members);
    }

    default void addGroupMembers(ArrayList<VoipMeetingMember> members) {
        addMembers(members);
    }

    default void removeMember(String userId) {
        removeGroupMember(userId);
    }

    default void removeGroupMember(String userId) {
        removeMember(userId);
    }

    default void removeMembers(List<String> userIds) {
        removeGroupMembers(userIds);
    }

    default void removeGroupMembers(List<String> userIds) {
        removeMembers(userIds);
    }

    default void setMeetingGroup(VoipMeetingGroup group) {
        syncGroup(group);
    }

    default void syncGroup(VoipMeetingGroup group) {
        setMeetingGroup(group);
    }

    default boolean isActive() {
        // The same rule applies here: override isActive or isInCall.
        return isInCall();
    }

    default boolean isInCall() {
        return isActive();
    }

    // What only one of the SDKs has: the other does nothing.

    default void joinMeeting(String meetingId, String token) {
    }

    /**
     * Off unless the SDK's manager overrides it.
     */
    default boolean isVideoEnabled() {
        return false;
    }

    default void setMeetingUid(int uid) {
    }

    default void onMemberStatusChanged(String userId) {
    }

    default boolean isConferenceEnabled() {
        return false;
    }

    default void selectPendingSpeaker(int position) {
    }

    default void startCallTo(String userId, String phoneNumber) {
    }

    /**
     * Null for an SDK without a domain.
     */
    default String getDomain() {
        return null;
    }

    default void onMemberVideoChanged(String userId) {
    }

    /** Tells the user on this device of something that happened in the meeting. */
    default void broadcastNotice(String notice) {
        // Posted to the main looper, so this may be called from any thread. The toast shows after
        // the main thread's current work.
        new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showToast(notice));
    }
}
