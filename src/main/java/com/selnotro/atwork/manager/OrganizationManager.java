package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.db.service.repository.OrganizationDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisations of the login user that this device keeps (EmployeeManager stores them when it
 * loads them from the server).
 */
public class OrganizationManager {

    private static final OrganizationManager INSTANCE = new OrganizationManager();

    public interface OnOrganizationsLoadedListener {
        void onOrganizationsLoaded(List<Organization> organizations);
    }

    public static OrganizationManager getInstance() {
        return INSTANCE;
    }

    /** Organisations the server described lately (their dropbox spaces), by code, and which the user runs. */
    private final java.util.Map<String, Organization> mOrganizations = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<String> mAdminOrgCodes = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Keeps the organisation, and whether the login user is one of its admins. */
    public void cacheOrganization(Organization organization, boolean isAdmin) {
        mOrganizations.put(organization.mOrgCode, organization);
        if (isAdmin) {
            mAdminOrgCodes.add(organization.mOrgCode);
        } else {
            mAdminOrgCodes.remove(organization.mOrgCode);
        }
    }

    /** The kept organisation with this code, or null. */
    public Organization getOrganization(Context context, String orgCode) {
        return orgCode == null ? null : mOrganizations.get(orgCode);
    }

    public boolean isOrgAdmin(Context context, String orgCode) {
        return orgCode != null && mAdminOrgCodes.contains(orgCode);
    }

    /** The stored organisations of the login user, read off the main thread and answered on it. */
    public void getLoginOrganizations(OnOrganizationsLoadedListener listener) {
        String userId = AtworkApplication.getLoginUserId(AtworkApplication.appContext);
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... voids) {
                return userId == null ? new ArrayList<>() : OrganizationDbManager.getInstance().queryUserOrganizations(userId);
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                listener.onOrganizationsLoaded(organizations);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
