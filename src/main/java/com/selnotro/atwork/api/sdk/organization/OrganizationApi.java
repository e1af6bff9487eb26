package com.selnotro.atwork.api.sdk.organization;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Organisations and their employee records on the API server.
 */
public class OrganizationApi {

    private static final OrganizationApi INSTANCE = new OrganizationApi();

    public static OrganizationApi getInstance() {
        return INSTANCE;
    }

    /** The organisations the login user belongs to; the callback runs on the main thread. */
    public void queryLoginOrganizations(Context context, ApiCallback<List<Organization>> callback) {
        request(withToken(context, "v1/organizations?"), Organization[].class, callback);
    }

    /** The user's records in the organisations the login user belongs to. */
    public void queryUserEmployees(Context context, String userId, ApiCallback<List<Employee>> callback) {
        request(withToken(context, "v1/employees?user_id=" + HttpClient.encode(userId) + "&"), Employee[].class, callback);
    }

    private static <T> void request(String path, Class<T[]> type, ApiCallback<List<T>> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, type);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    T[] items = (T[]) response.resultModel;
                    callback.onSuccess(items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items)));
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    private static String withToken(Context context, String pathAndQuery) {
        return pathAndQuery + "access_token=" + HttpClient.encode(AccountManager.getInstance().getAccessToken(context));
    }
}
