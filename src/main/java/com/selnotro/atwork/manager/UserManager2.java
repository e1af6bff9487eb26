package com.selnotro.atwork.manager;

import com.foreverht.db.service.repository.UserDbManager;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * The users this device knows, kept in the database.
 */
public class UserManager2 {

    private static final UserManager2 INSTANCE = new UserManager2();

    public static UserManager2 getInstance() {
        return INSTANCE;
    }

    /** The stored user with this username, or null. */
    public User getUserByUsername(String username) {
        return username == null ? null : UserDbManager.getInstance().queryByUsername(username);
    }

    public void saveUser(User user) {
        UserDbManager.getInstance().insertOrUpdate(user);
    }
}
