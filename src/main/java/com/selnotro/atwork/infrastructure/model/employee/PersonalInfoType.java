package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of a detail on a profile (see Employee.InfoType) and the label it is shown under.
 */
public class PersonalInfoType {

    @SerializedName("type")
    public String type;

    /** The label; empty: the label of the type. */
    @SerializedName("alias")
    public String mAlias;
}
