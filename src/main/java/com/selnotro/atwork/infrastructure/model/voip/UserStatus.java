package com.selnotro.atwork.infrastructure.model.voip;

/**
 * Where a member of a meeting stands.
 */
public enum UserStatus {
    /**
     * Only UserStatus_Joined puts a member in MemberState's middle rank.
     */
    UserStatus_NotJoined, UserStatus_Joined, UserStatus_Left, UserStatus_Rejected
}
