package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * One position of an employee: the job title and where it is held.
 */
public class Position {

    @SerializedName("job_title")
    public String jobTitle;

    @SerializedName("org_name")
    public String orgName;
}
