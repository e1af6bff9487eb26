package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager2;
import com.selnotro.atwork.manager.model.ContactNameBinder;

/**
 * Shows contacts' names.
 */
public class ContactNameHelper {

    /** Puts the stored user's name into the binder's text view; the user id when the user is unknown. */
    public static void bindName(ContactNameBinder binder) {
        User user = UserManager2.getInstance().queryUserSync(null, binder.mUserId, binder.mDomainId);
        String name = user == null ? (binder.mDefaultName == null ? binder.mUserId : binder.mDefaultName) : user.getShowName();
        binder.mTextView.setText(name);
    }

    public static void bind(ContactNameBinder binder) {
        bindName(binder);
    }
}
