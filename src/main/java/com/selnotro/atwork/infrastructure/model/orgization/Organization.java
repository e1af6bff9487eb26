package com.selnotro.atwork.infrastructure.model.orgization;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An organisation a user belongs to, as the server describes it.
 */
public class Organization {

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("name")
    public String mName;

    @SerializedName("domain_id")
    public String mDomainId;

    /** A line about the organisation, such as its full name or its place. */
    @SerializedName("detail")
    public String mOrgDetail;

    /** The organisations as a new ArrayList; null gives an empty one. */
    public static ArrayList<Organization> toArrayList(List<Organization> organizations) {
        return organizations == null ? new ArrayList<>() : new ArrayList<>(organizations);
    }
}
