package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's record in one organisation: the position and department there. The organisation's name
 * and detail are set from the organisation list. Employees sort by organisation code.
 */
public class Employee implements Comparable<Employee> {

    /** The employee type whose users edit their details on the server's web page. */
    public static final String TYPE_H3C_B = "h3c_b";

    @SerializedName("user_id")
    public String userId;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("org_code")
    public String orgCode;

    @SerializedName("position")
    public String mPosition;

    @SerializedName("department")
    public String mDepartment;

    @SerializedName("type")
    public String mType;

    /** The name the user goes by in this organisation, where it differs from the user's name. */
    @SerializedName("display_name")
    public String mDisplayName;

    public String mOrgName;

    public String mOrgDetail;

    public void setOrgInfo(String orgName, String orgDetail) {
        mOrgName = orgName;
        mOrgDetail = orgDetail;
    }

    public boolean isH3cTypeB() {
        return TYPE_H3C_B.equals(mType);
    }

    @Override
    public int compareTo(Employee other) {
        String code = orgCode == null ? "" : orgCode;
        return code.compareTo(other.orgCode == null ? "" : other.orgCode);
    }
}
