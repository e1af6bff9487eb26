package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.ContactNameBinder;

/**
 * Shows contacts' names.
 */
public class ContactNameHelper {

    /** Puts the binder's name (see getName) into its text view, in the binder's format if it has one. */
    public static void bindName(ContactNameBinder binder) {
        String name = getName(binder);
        // With a format, the name fills the format's one argument. String.format throws if the
        // format asks for more arguments than that.
        binder.mTextView.setText(binder.mFormat == null ? name : String.format(binder.mFormat, name));
    }

    /** The binder's name if it has one, else the stored user's; the user id when the user is unknown. */
    public static String getName(ContactNameBinder binder) {
        if (binder.mName != null) {
            return binder.mName;
        }
        // Falls back in this order: the stored user's show name, then the binder's default name,
        // then the raw user id.
        User user = UserManager.getInstance().queryUserSync(null, binder.mUserId, binder.mDomainId);
        return user == null ? (binder.mDefaultName == null ? binder.mUserId : binder.mDefaultName) : user.getShowName();
    }

    public static void bind(ContactNameBinder binder) {
        // Same as bindName.
        bindName(binder);
    }
}
