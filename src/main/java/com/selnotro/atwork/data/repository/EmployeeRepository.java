/*
 * Looks up stored employee records for a user across a set of organisations. The codes are
 * gathered on the calling thread, the database query runs on ExecutorHolder's executor, and the
 * callback gets the result on the main thread.
 */
package com.selnotro.atwork.data.repository;

import android.os.AsyncTask;

import com.foreverht.db.service.repository.EmployeeDbManager;
import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * The employee records that this device keeps.
 */
public class EmployeeRepository {

    private static final EmployeeRepository INSTANCE = new EmployeeRepository();

    public interface EmployeesCallback {
        void onEmployeesLoaded(List<Employee> employees);
    }

    public static EmployeeRepository getInstance() {
        return INSTANCE;
    }

    /** The user's stored records in these organisations, read off the main thread and answered on it. */
    public void queryEmployees(String userId, ArrayList<Organization> organizations, EmployeesCallback callback) {
        // Collected before the task starts, so the background query sees only this list of codes.
        List<String> orgCodes = new ArrayList<>();
        for (Organization organization : organizations) {
            orgCodes.add(organization.mOrgCode);
        }
        new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... voids) {
                // Whatever list the database manager returns, null included, goes to the callback
                // unchanged.
                return EmployeeDbManager.getInstance().queryEmployees(userId, orgCodes);
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                callback.onEmployeesLoaded(employees);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }
}
