package com.selnotro.atwork.manager;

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
