package com.selnotro.atwork.api.sdk.organization;

import static com.selnotro.atwork.api.sdk.net.HttpClient.withToken;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson.EmployeeTreeNode;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson.ApplyingCheck;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Organisations and their employee records on the API server.
 */
public class OrganizationApi {

    private static final OrganizationApi INSTANCE = new OrganizationApi();

    /** Answer of a query for a part of an organisation's tree. */
    public interface TreeCallback {

        void onSuccess(List<EmployeeTreeNode> nodes);

        void onFailure(int errorCode, String errorMsg);
    }

    /** Answer of a query for an organisation's employees. */
    public interface EmployeesCallback {

        void onSuccess(List<Employee> employees);

        void onFailure(int errorCode, String errorMsg);
    }

    /** Answer of the check for the login user's waiting applications to organisations. */
    public interface OrganizationCallback {

        void onSuccess(List<ApplyingCheck> applyingChecks);

        void onFail(int errorCode, String errorMsg);
    }

    public static OrganizationApi getInstance() {
        return INSTANCE;
    }

    /**
     * The department with this id ("-1": the organisation itself) with the departments and
     * employees directly under it; the answer's first node is the one asked for.
     */
    public void queryOrganizationTree(Context context, String orgCode, String nodeId, int level, TreeCallback callback) {
        // Like every path given to withToken here, this one ends in "&", or in "?" when it has no
        // query yet.
        String path = withToken(context, "v1/organizations/tree?org_code=" + HttpClient.encode(orgCode)
                + "&node_id=" + HttpClient.encode(nodeId) + "&level=" + level + "&");
        // This only renames onError to the TreeCallback's onFailure; nodes are passed on as
        // request builds them.
        request(path, EmployeeTreeNode[].class, new ApiCallback<List<EmployeeTreeNode>>() {
            @Override
            public void onSuccess(List<EmployeeTreeNode> nodes) {
                callback.onSuccess(nodes);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Everyone in the department and the departments under it (a null node id: the whole
     * organisation) whose name, username or mobile contains the keyword (null: everyone).
     */
    public void queryEmployees(Context context, String orgCode, String nodeId, String keyword, EmployeesCallback callback) {
        // A null node id or keyword leaves that parameter out rather than sending it empty:
        // orgCode "a" with keyword "li" gives "v1/organizations/employees?org_code=a&keyword=li&".
        String path = "v1/organizations/employees?org_code=" + HttpClient.encode(orgCode)
                + (nodeId == null ? "" : "&node_id=" + HttpClient.encode(nodeId))
                + (keyword == null ? "" : "&keyword=" + HttpClient.encode(keyword)) + "&";
        request(withToken(context, path), Employee[].class, new ApiCallback<List<Employee>>() {
            @Override
            public void onSuccess(List<Employee> employees) {
                callback.onSuccess(employees);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /** Takes the login user out of the organisation; the server refuses its owner. */
    public void exitOrganization(Context context, String orgCode, ApiCallback<Void> callback) {
        String path = withToken(context, "v1/organizations/exit?org_code=" + HttpClient.encode(orgCode) + "&");
        // The answer's body is not read, so the callback's onSuccess always gets null.
        HttpClient.request(() -> HttpClient.post(path, null, null), response -> null, callback);
    }

    /** The login user's applications to join organisations that wait for approval. */
    public void checkApplyingOrganizations(Context context, OrganizationCallback callback) {
        // The path has no query yet, so it ends in "?" for withToken.
        request(withToken(context, "v1/organizations/applying?"), ApplyingCheck[].class, new ApiCallback<List<ApplyingCheck>>() {
            @Override
            public void onSuccess(List<ApplyingCheck> checks) {
                callback.onSuccess(checks);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    /** The organisations the login user belongs to; the callback runs on the main thread. */
    public void queryLoginOrganizations(Context context, ApiCallback<List<Organization>> callback) {
        request(withToken(context, "v1/organizations?"), Organization[].class, callback);
    }

    /** The user's records in the organisations the login user belongs to. */
    public void queryUserEmployees(Context context, String userId, ApiCallback<List<Employee>> callback) {
        request(withToken(context, "v1/employees?user_id=" + HttpClient.encode(userId) + "&"), Employee[].class, callback);
    }

    /**
     * The cast is unchecked because resultModel is not typed; it holds when HttpClient.get parses
     * into the given array type.
     */
    @SuppressWarnings("unchecked")
    private static <T> void request(String path, Class<T[]> type, ApiCallback<List<T>> callback) {
        HttpClient.request(() -> HttpClient.get(path, type), response -> {
            T[] items = (T[]) response.resultModel;
            // An answer with no array becomes an empty list, so no callback here is handed null.
            // The list is a new ArrayList, so callers may change it.
            return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
        }, callback);
    }
}
