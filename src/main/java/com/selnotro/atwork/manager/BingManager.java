package com.selnotro.atwork.manager;

import android.content.Context;

import com.foreverht.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.bing.model.BingDirection;
import com.selnotro.atwork.modules.bing.model.BingItem;

import java.util.List;

/**
 * The login user's bings: loading them from the server and showing the names of the people in
 * them.
 */
public class BingManager {

    private static final BingManager INSTANCE = new BingManager();

    public static BingManager getInstance() {
        return INSTANCE;
    }

    /** The bings of the direction from the server, the latest first. */
    public void loadBings(Context context, BingDirection direction, ApiCallback<List<BingItem>> callback) {
        BingApi.queryBings(context, direction, callback);
    }

    /**
     * Shows the user's name in the binder's text view, put into its format when it has one: the
     * name the server sent with the bings, else the login user's kept name, else the user id.
     */
    public void showContactName(ContactNameBinder binder) {
        Context context = AtworkApplication.appContext;
        User user = UserCache.getInstance().getUser(binder.mUserId);
        if (user == null && binder.mUserId != null && binder.mUserId.equals(AtworkApplication.getLoginUserId(context))) {
            user = AccountManager.getInstance().getLoginUser(context);
        }
        String name = user == null || user.getShowName() == null ? binder.mUserId : user.getShowName();
        binder.mTextView.setText(binder.mFormat == null ? name : String.format(binder.mFormat, name));
    }
}
