package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * One detail that an employee profile page shows: which property of the employee, its kind and label.
 */
public class EmployeeProperty extends PersonalInfoType {

    @SerializedName("property")
    public String mProperty;

    public EmployeeProperty() {
    }

    /**
     * Also sets the inherited type and alias, so one call fills the whole detail.
     */
    public EmployeeProperty(String property, String type, String alias) {
        mProperty = property;
        this.type = type;
        mAlias = alias;
    }
}
