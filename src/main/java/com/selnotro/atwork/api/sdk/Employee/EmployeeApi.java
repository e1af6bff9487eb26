/*
 * Looks up employee records and the talk permission on the API server. Each method builds its
 * tokened path on the calling thread, runs an HttpClient GET on the shared four-thread pool
 * through an AsyncTask, and hands the answer to the callback in onPostExecute on the main thread.
 * queryEmployee fetches all of a user's records and picks the one of the wanted organisation;
 * checkTalkAuth reads a single flag from the server's answer.
 */
package com.selnotro.atwork.api.sdk.Employee;

import static com.selnotro.atwork.api.sdk.net.HttpClient.withToken;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.Employee;

/**
 * One employee record on the API server, and whether the login user may talk to its employee.
 */
public class EmployeeApi {

    private static final EmployeeApi INSTANCE = new EmployeeApi();

    /** Answer of a query for one employee record. */
    public interface EmployeeDetailCallback {

        void onEmployeeFetched(Employee employee);

        /**
         * Also called when the query succeeds but no record belongs to the organisation, then with
         * a null message.
         */
        void onFail(int errorCode, String errorMsg);
    }

    public static EmployeeApi getInstance() {
        return INSTANCE;
    }

    /** The user's record in the organisation; the callback runs on the main thread. */
    public void queryEmployee(Context context, String userId, String orgCode, EmployeeDetailCallback callback) {
        // The user id is encoded so reserved characters in it stay inside its query value.
        String path = withToken(context, "v1/employees?user_id=" + HttpClient.encode(userId) + "&");
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, Employee[].class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A failed request passes the server's status and message on unchanged, and the
                // record search never runs.
                if (!response.isSuccess()) {
                    callback.onFail(response.status, response.message);
                    return;
                }
                Employee[] employees = (Employee[]) response.resultModel;
                // A null result model counts as no records, so the loop is skipped and the call
                // ends in onFail below.
                for (Employee employee : employees == null ? new Employee[0] : employees) {
                    // orgCode must not be null, since equals is called on it; the first matching
                    // record wins, e.g. records in orgs A and B with orgCode B return the second.
                    if (orgCode.equals(employee.orgCode)) {
                        callback.onEmployeeFetched(employee);
                        return;
                    }
                }
                // Reached on success with no matching record: the status is the successful
                // response's own, and the message is null.
                callback.onFail(response.status, null);
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** Whether the organisation lets the login user talk to the user (it may shield its seniors). */
    public void checkTalkAuth(Context context, String orgCode, String userId, ApiCallback<Boolean> callback) {
        String path = withToken(context, "v1/employees/talk-auth?org_code=" + HttpClient.encode(orgCode)
                + "&user_id=" + HttpClient.encode(userId) + "&");
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return HttpClient.get(path, TalkAuth.class);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A success without a TalkAuth model is reported through onError with the
                // response's status and message, not as a refusal.
                if (response.isSuccess() && response.resultModel instanceof TalkAuth) {
                    callback.onSuccess(((TalkAuth) response.resultModel).mCanTalk);
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The server's answer of the talk check. */
    static class TalkAuth {

        /**
         * A missing can_talk leaves the field at false, so the check then reads as not allowed.
         */
        @SerializedName("can_talk")
        boolean mCanTalk;
    }
}
