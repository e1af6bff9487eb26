/*
 * Callback that passes a chosen node of the employee tree response to its listener.
 */
package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;

public interface EmployeesTreeCallback {
    void onTreeSelected(EmployeesTreeResponseJson.EmployeeTreeNode node);
}
