/*
 * Fetches the friends synchronously on the loader's background thread and sorts them by pinyin,
 * ignoring case. A null reply becomes an empty list, so callers never get null.
 */
package com.selnotro.atwork.modules.friend.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the login user's friends from the server, by pinyin; an empty list when it can't.
 */
public class FriendListLoader extends AsyncTaskLoader<List<User>> {

    public FriendListLoader(Context context) {
        super(context);
    }

    @Override
    public List<User> loadInBackground() {
        List<User> friends = UserApi.getInstance().queryFriendsSync(getContext());
        if (friends == null) {
            return new ArrayList<>();
        }
        // String.valueOf turns a null pinyin into the text "null" rather than throwing, so such a
        // friend sorts as if its pinyin were "null".
        friends.sort((a, b) -> String.valueOf(a.mPinyin).compareToIgnoreCase(String.valueOf(b.mPinyin)));
        return friends;
    }
}
