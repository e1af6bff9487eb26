package com.selnotro.atwork.modules.voip.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the call screens (Agora and QSY): one call fragment, which gets the intent's extras.
 * isShowing says whether a call screen is up; minimizing the call clears it.
 */
public abstract class CallActivity extends SingleFragmentActivity {

    /**
     * Set in every call screen's onCreate and cleared only when one finishes. A destroy for
     * recreation, such as on rotation, leaves it set.
     */
    public static boolean isShowing = false;

    private static final int REQUEST_INVITE = 1;

    /** The members when the picker opened: the picked ones not among them are invited. */
    private final List<String> mMemberIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy without finishing is followed by a new instance, so the flag stays set for it.
        if (isFinishing()) {
            isShowing = false;
        }
    }

    /** Opens the user picker with the meeting's members picked (the invite button). */
    protected void pickMembersToInvite(List<? extends ShowListItem> members) {
        // The picker can open more than once per call, so the list is rebuilt to compare against
        // the members as they are now.
        mMemberIds.clear();
        for (ShowListItem member : members) {
            mMemberIds.add(member.getId());
        }
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        action.setScene(UserSelectActivity.Scene.VOIP);
        // The picker gets a list of its own, so the caller's member list is not handed to it.
        action.setSelectedItems(new ArrayList<>(members));
        startActivityForResult(UserSelectActivity.newIntent(this, action), REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_INVITE == requestCode && RESULT_OK == resultCode) {
            List<UserHandleInfo> newcomers = new ArrayList<>();
            // The picks are read from UserSelectActivity's static list, not from data. Picks that
            // were already members are skipped.
            for (ShowListItem item : UserSelectActivity.SelectedContactList.getContactList()) {
                if (!mMemberIds.contains(item.getId())) {
                    UserHandleInfo handle = new UserHandleInfo();
                    handle.mUserId = item.getId();
                    handle.mDomainId = item.getDomainId();
                    handle.mShowName = item.getTitle();
                    handle.mAvatar = item.getAvatar();
                    newcomers.add(handle);
                }
            }
            // Called even when nothing new was picked; the list is then empty.
            invite(newcomers);
        }
    }

    /** Invites the picked newcomers into the meeting. */
    protected abstract void invite(List<UserHandleInfo> newcomers);
}
