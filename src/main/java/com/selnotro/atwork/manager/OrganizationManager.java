package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.db.service.repository.EmployeeDbManager;
import com.foreverht.db.service.repository.OrganizationDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.model.ContactCheckParams;
import com.selnotro.atwork.modules.contact.info.ContactFragment;
import com.selnotro.atwork.modules.contact.manager.ContactUserManager;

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

    /** Told the result of a query: results[0] is the list of organisations. */
    public interface OnQueryListener {
        /**
         * Callers in this class pass only results[0].
         */
        void onResult(Object... results);
    }

    /** What a sync with the server gave. */
    public static class OrgResult {

        /**
         * Set true only by a successful sync; a failed one answers onFail instead.
         */
        public boolean success;

        public List<Organization> organizations;
    }

    /** Answer of a sync with the server. */
    public interface OrgCallback {

        void onResult(OrgResult orgResult);

        void onFail(int errorCode, String errorMsg);
    }

    /** Answer of leaving an organisation. */
    public interface ExitCallback {

        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public static OrganizationManager getInstance() {
        return INSTANCE;
    }

    /** Organisations the server described lately (their dropbox spaces), by code, and which the user runs. */
    private final java.util.Map<String, Organization> mOrganizations = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<String> mAdminOrgCodes = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Keeps the organisation, and whether the login user is one of its admins. */
    public void cacheOrganization(Organization organization, boolean isAdmin) {
        // mOrgCode must not be null, because ConcurrentHashMap rejects null keys. Caching again
        // with isAdmin false clears the admin mark, so the set follows the latest answer.
        mOrganizations.put(organization.mOrgCode, organization);
        if (isAdmin) {
            mAdminOrgCodes.add(organization.mOrgCode);
        } else {
            mAdminOrgCodes.remove(organization.mOrgCode);
        }
    }

    /** The kept organisation with this code, or null. */
    public Organization getOrganization(Context context, String orgCode) {
        // A null code answers null, since ConcurrentHashMap.get would throw on it.
        return orgCode == null ? null : mOrganizations.get(orgCode);
    }

    public boolean isOrgAdmin(Context context, String orgCode) {
        return orgCode != null && mAdminOrgCodes.contains(orgCode);
    }

    /** The stored organisations of the login user, read off the main thread and answered on it. */
    public void getLoginOrganizations(OnOrganizationsLoadedListener listener) {
        // Read on the calling thread. With no login user the listener gets an empty list.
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

    /**
     * The login user's stored organisations, as results[0], on the main thread. The first query
     * after a login also has the server's organisations and favourite contacts fetched
     * (ContactUserManager), which tell the contacts tab once they are stored.
     */
    public void queryOrganizations(Context context, OnQueryListener listener) {
        // The listener gets the stored list without waiting for the server. The sync runs
        // alongside it, and its result reaches the contacts tab on its own.
        getLoginOrganizations(organizations -> listener.onResult(organizations));
        ContactUserManager.getInstance().syncContactsOnce(context);
    }

    /**
     * Fetches the login user's organisations from the server and stores them in place of the
     * stored ones (given as current); a failed request answers onFail.
     */
    public void syncOrganizations(Context context, List<Organization> current, OrgCallback callback) {
        // Taken before the request. If it is null, the server's list is still answered but not
        // stored.
        String userId = AtworkApplication.getLoginUserId(context);
        OrganizationApi.getInstance().queryLoginOrganizations(context, new ApiCallback<List<Organization>>() {
            @Override
            public void onSuccess(List<Organization> organizations) {
                // Storing finishes before the callback runs, so the callback can read the new
                // organisations from the database.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (userId != null) {
                            OrganizationDbManager.getInstance().replaceUserOrganizations(userId, organizations);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        OrgResult result = new OrgResult();
                        result.success = true;
                        result.organizations = organizations;
                        callback.onResult(result);
                    }
                }.executeOnExecutor(ExecutorHolder.getExecutor());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    /** The stored organisations that the user has a stored employee record in. */
    public void queryUserOrgs(String userId, OnOrganizationsLoadedListener listener) {
        String loginUserId = AtworkApplication.getLoginUserId(AtworkApplication.appContext);
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... voids) {
                List<Organization> organizations = new ArrayList<>();
                // A null login user or a null userId gives an empty list.
                if (loginUserId == null || userId == null) {
                    return organizations;
                }
                // Makes one employee query for each stored organisation.
                for (Organization organization : OrganizationDbManager.getInstance().queryUserOrganizations(loginUserId)) {
                    if (EmployeeDbManager.getInstance().queryEmployee(userId, organization.mOrgCode) != null) {
                        organizations.add(organization);
                    }
                }
                return organizations;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                listener.onOrganizationsLoaded(organizations);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The department (nodeId "-1": the organisation) with what is directly under it. */
    public void queryOrganizationTree(Context context, String orgCode, String nodeId, int level, ContactCheckParams params,
                                      OrganizationApi.TreeCallback callback) {
        OrganizationApi.getInstance().queryOrganizationTree(context, orgCode, nodeId, level, callback);
    }

    /** Everyone in the department and the departments under it. */
    public void queryEmployees(Context context, String orgCode, String nodeId, ContactCheckParams params,
                               OrganizationApi.EmployeesCallback callback) {
        OrganizationApi.getInstance().queryEmployees(context, orgCode, nodeId, null, callback);
    }

    /**
     * Takes the login user out of the organisation on the server, then off this device's
     * organisations, and tells the contacts tab.
     */
    public void exitOrganization(Context context, String orgCode, ExitCallback callback) {
        // Taken before the request, so the records removed are the ones of the user who was logged
        // in when the request was sent.
        String userId = AtworkApplication.getLoginUserId(context);
        OrganizationApi.getInstance().exitOrganization(context, orgCode, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Local records are deleted only after the server agreed, so a failed
                        // request leaves this device as it was.
                        OrganizationDbManager.getInstance().deleteUserOrganization(userId, orgCode);
                        EmployeeDbManager.getInstance().deleteEmployee(userId, orgCode);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        // The contacts tab is told before the caller's callback runs.
                        ContactFragment.sendRefreshOrganization(context);
                        callback.onSuccess();
                    }
                }.executeOnExecutor(ExecutorHolder.getExecutor());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }
}
