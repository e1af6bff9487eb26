package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.db.service.repository.EmployeeDbManager;
import com.foreverht.db.service.repository.OrganizationDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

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
        String loginUserId = AtworkApplication.getLoginUserId(context);
        for (Employee employee : employees) {
            for (Organization organization : organizations) {
                if (organization.mOrgCode.equals(employee.orgCode)) {
                    employee.setOrgInfo(organization.mName, organization.mOrgDetail);
                }
            }
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (loginUserId != null) {
                    OrganizationDbManager.getInstance().replaceUserOrganizations(loginUserId, organizations);
                }
                EmployeeDbManager.getInstance().replaceUserEmployees(userId, employees);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                if (employees.isEmpty()) {
                    listener.onEmpty();
                } else {
                    listener.onLoaded(organizations, employees);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
