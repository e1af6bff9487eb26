/*
 * Reads the logged-in user's organisations from the local database, keyed by the user id that
 * AtworkApplication reports.
 */
package com.selnotro.atwork.db.repository;

import android.content.Context;

import com.foreverht.db.service.repository.OrganizationDbManager;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisations that this device keeps.
 */
public class OrganizationRepository {

    private static final OrganizationRepository INSTANCE = new OrganizationRepository();

    public static OrganizationRepository getInstance() {
        return INSTANCE;
    }

    /** The login user's stored organisations, read on the calling thread. */
    public List<Organization> getLoginOrganizations(Context context) {
        String userId = AtworkApplication.getLoginUserId(context);
        // With no login user there is nothing to query, so a new empty list comes back rather than
        // null.
        return userId == null ? new ArrayList<>() : OrganizationDbManager.getInstance().queryUserOrganizations(userId);
    }
}
