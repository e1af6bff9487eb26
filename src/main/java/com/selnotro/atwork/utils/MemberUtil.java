package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the members of a discussion or an organisation as users, for lists and mentions.
 */
public class MemberUtil {

    public interface MemberCallback {
        void onMember(ShowListItem member);
    }

    public interface MembersCallback {
        void onMembers(List<? extends ShowListItem> members);
    }

    /** The member with the user id; the callback gets null when the user is unknown. */
    public static void queryMember(Context context, String orgCode, String domainId, String userId, MemberCallback callback) {
        // orgCode is not used; only the user id and the domain id pick the user.
        UserManager.getInstance().loadUser(context, userId, domainId, new UserApi.UserCallback() {
            @Override
            public void onSuccess(User user) {
                // The User is passed on as the list item itself.
                callback.onMember(user);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Every failure gives null, not only an unknown user, and the error code is
                // dropped.
                callback.onMember(null);
            }
        });
    }

    /** The members with the user ids (the known ones). */
    public static void queryMembers(Context context, List<String> userIds, String orgCode, MembersCallback callback) {
        // The users are copied into a new list before being handed on. orgCode is not used.
        UserManager.getInstance().queryUsers(context, userIds, users -> callback.onMembers(new ArrayList<>(users)));
    }
}
