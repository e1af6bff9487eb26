package com.selnotro.atwork.manager;

import com.selnotro.atwork.manager.model.ContactCheckParams;
import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.db.service.repository.EmployeeDbManager;
import com.foreverht.db.service.repository.OrganizationDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.model.TalkStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads employee records from the server and keeps them, with the login user's organisations, on
 * this device.
 */
public class EmployeeManager {

    private static final EmployeeManager INSTANCE = new EmployeeManager();

    public interface EmployeeLoadListener {

        /** The organisations and the user's records in them, each with its organisation's name and detail. */
        void onLoaded(List<Organization> organizations, List<Employee> employees);

        /** No records could be loaded. */
        void onEmpty();
    }

    /** Told whether the login user may talk to an employee; onStartChecking comes first. */
    public interface TalkCheckCallback {

        void onResult(TalkStatus talkStatus);

        void onStartChecking();
    }

    public static EmployeeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the login user's organisations and the user's records in them, stores both and
     * answers on the main thread. A failed request answers onEmpty.
     */
    public void loadUserEmployees(Context context, String userId, EmployeeLoadListener listener) {
        OrganizationApi api = OrganizationApi.getInstance();
        api.queryLoginOrganizations(context, new ApiCallback<List<Organization>>() {
            @Override
            public void onSuccess(List<Organization> organizations) {
                api.queryUserEmployees(context, userId, new ApiCallback<List<Employee>>() {
                    @Override
                    public void onSuccess(List<Employee> employees) {
                        store(context, userId, organizations, employees, listener);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        listener.onEmpty();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onEmpty();
            }
        });
    }

    private void store(Context context, String userId, List<Organization> organizations, List<Employee> employees,
                       EmployeeLoadListener listener) {
        // Read on the calling thread before the background work starts. Organisations are stored
        // under the login user, but employees are stored under userId, which need not be the same
        // user.
        String loginUserId = AtworkApplication.getLoginUserId(context);
        for (Employee employee : employees) {
            // An employee whose orgCode matches no organisation keeps no name or detail. If two
            // organisations share a code, the last one in the list wins. mOrgCode must not be
            // null, or equals throws.
            for (Organization organization : organizations) {
                if (organization.mOrgCode.equals(employee.orgCode)) {
                    employee.setOrgInfo(organization.mName, organization.mOrgDetail);
                }
            }
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // With no login user the organisations are not stored, but the employees still
                // are.
                if (loginUserId != null) {
                    OrganizationDbManager.getInstance().replaceUserOrganizations(loginUserId, organizations);
                }
                // An empty list still replaces whatever was stored for this user.
                EmployeeDbManager.getInstance().replaceUserEmployees(userId, employees);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // A successful request that returns no records answers onEmpty, just like a failed
                // request.
                if (employees.isEmpty()) {
                    listener.onEmpty();
                } else {
                    listener.onLoaded(organizations, employees);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** Gets the employees that a search found, with the search's id. */
    public interface EmployeeSearchCallback {

        void onSuccess(String searchId, List<Employee> employees);

        void onFailure(int errorCode, String errorMsg);
    }

    /** Gets the employees that a search of this device's records found, with the search's id. */
    public interface EmployeeSearchListener {

        void onSuccess(String searchId, List<Employee> employees);
    }

    /**
     * Searches the login user's organisations on the server for employees whose name, username or
     * mobile contains the keyword; answers once every organisation has answered, or with the first failure.
     */
    public void searchEmployees(Context context, String searchId, String keyword, ContactCheckParams checkParams,
                                EmployeeSearchCallback callback) {
        OrganizationApi api = OrganizationApi.getInstance();
        api.queryLoginOrganizations(context, new ApiCallback<List<Organization>>() {
            @Override
            public void onSuccess(List<Organization> organizations) {
                List<Employee> found = new ArrayList<>();
                // With no organisations there is nothing to wait for, so this answers at once with
                // an empty list.
                if (organizations.isEmpty()) {
                    callback.onSuccess(searchId, found);
                    return;
                }
                // One-element arrays let the anonymous callbacks change these values. The list and
                // the counter are not synchronized, so every callback must come on one thread.
                int[] pending = {organizations.size()};
                boolean[] failed = {false};
                for (Organization organization : organizations) {
                    api.queryEmployees(context, organization.mOrgCode, null, keyword, new OrganizationApi.EmployeesCallback() {
                        @Override
                        public void onSuccess(List<Employee> employees) {
                            for (Employee employee : employees) {
                                employee.setOrgInfo(organization.mName, organization.mOrgDetail);
                            }
                            found.addAll(employees);
                            // Each success counts down, whether or not a failure came first. With
                            // three organisations, the third success takes pending from 3 to 0 and
                            // answers, unless a failure was already reported.
                            if (--pending[0] == 0 && !failed[0]) {
                                callback.onSuccess(searchId, found);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // Only the first failure is passed on, so the callback gets exactly
                            // one answer: one onFailure, or one onSuccess.
                            if (!failed[0]) {
                                failed[0] = true;
                                callback.onFailure(errorCode, errorMsg);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /** Searches the employee records kept on this device by name; answers on the main thread. */
    public void searchEmployees(Context context, String searchId, String keyword, EmployeeSearchListener listener) {
        new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... voids) {
                List<Employee> found = new ArrayList<>();
                // Every stored employee is read and filtered in memory. contains is
                // case-sensitive, an empty keyword matches every named record, and keyword must
                // not be null.
                for (Employee employee : EmployeeDbManager.getInstance().queryAllEmployees()) {
                    String name = employee.getShowName();
                    // Records with no show name never match.
                    if (name != null && name.contains(keyword)) {
                        found.add(employee);
                    }
                }
                return found;
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                listener.onSuccess(searchId, employees);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The user's stored record in the organisation, or null; read on the calling thread. */
    public Employee getEmployee(Context context, String userId, String orgCode) {
        // A null userId answers null without touching the database.
        return userId == null ? null : EmployeeDbManager.getInstance().queryEmployee(userId, orgCode);
    }

    /** The user's record in the organisation, from the server. */
    public void queryEmployee(Context context, String userId, String orgCode, EmployeeApi.EmployeeDetailCallback callback) {
        EmployeeApi.getInstance().queryEmployee(context, userId, orgCode, callback);
    }

    /** Asks the employee's organisation whether the login user may talk to the employee. */
    public void checkTalkAuth(Context context, Employee employee, TalkCheckCallback callback) {
        // Called synchronously, before the request is sent.
        callback.onStartChecking();
        EmployeeApi.getInstance().checkTalkAuth(context, employee.orgCode, employee.userId, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean canTalk) {
                // The Boolean is unboxed here, so the server's answer must not be null.
                callback.onResult(canTalk ? TalkStatus.CAN_TALK : TalkStatus.CANNOT_TALK);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed request stays apart from a refusal, so callers can tell them apart.
                callback.onResult(TalkStatus.CHECK_FAILED);
            }
        });
    }

    /** The line an invitation card to the organisation shows: who invites whom to join it. */
    public String getOrgInviteDescription(Context context, String ownerId, String orgName, String inviterUserId, String inviterName) {
        // The string resource takes the inviter's name first, then the organisation's name.
        return context.getString(R.string.org_invite_description, inviterName, orgName);
    }
}
