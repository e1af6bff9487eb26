/*
 * Loader that reads every user from the local user database on the loader's background thread and
 * delivers that list as its result.
 */
package com.selnotro.atwork.modules.contact.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.foreverht.db.service.repository.UserDbManager;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

public class UserListLoader extends AsyncTaskLoader {

    @Override
    public Object loadInBackground() {
        return loadUsers();
    }

    public UserListLoader(Context context) {
        super(context);
    }

    /**
     * can also be called directly; it returns the database result unchanged
     */
    public List<User> loadUsers() {
        List<User> users = UserDbManager.getInstance().queryAllUsers();

        return users;
    }
}
