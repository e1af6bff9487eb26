/*
 * Decides whether the contact userIdToCheck may be shown to the logged-in user, and returns a
 * three-way answer. A preset answer in the params wins; otherwise the employee lookup, the senior
 * flag and the restriction config settle it, and null means no employee record was found.
 */
package com.selnotro.atwork.modules.contact.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.model.ContactCheckParams;
import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.account.AccountManager;
import com.selnotro.atwork.infrastructure.model.Employee;

public class ContactVisibilityHelper {

    @Nullable
    public static Boolean checkVisibility(Context context, @NonNull ContactCheckParams params, String userIdToCheck) {
        // a preset result takes precedence over the lookup
        if (null != params.presetResult) {
            return params.presetResult;
        }
        String userId = AccountManager.getInstance().getLoginUserId(context);
        Employee employee = EmployeeManager.getInstance().queryEmployeeSync(context, userId, userIdToCheck);

        // null means the answer is unknown, which is distinct from false, and a senior employee is
        // hidden whatever the restriction config says
        if (null == employee) {
            return null;

        } else if (employee.senior) {
            return false;
        }

        // for a restricted user the caller's permitted flag decides, e.g. permitted=false hides a
        // contact who would otherwise be visible
        if (AppConfigManager.getInstance().isRestricted(context, userIdToCheck)) {
            return params.permitted;
        }

        return true;
    }
}
