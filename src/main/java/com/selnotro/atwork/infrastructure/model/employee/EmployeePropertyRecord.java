package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * The value of one of the organisation's own properties for an employee.
 */
public class EmployeePropertyRecord {

    @SerializedName("property")
    public String mProperty;

    @SerializedName("value")
    public String mValue;
}
