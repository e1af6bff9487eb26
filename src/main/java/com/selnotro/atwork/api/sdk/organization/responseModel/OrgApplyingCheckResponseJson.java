package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer for the login user's applications to join organisations that wait for
 * the organisations' approval.
 */
public class OrgApplyingCheckResponseJson {

    /** One waiting application. */
    public static class ApplyingCheck {

        @SerializedName("org")
        public ApplyingOrg org;

        @Override
        public boolean equals(Object o) {
            // Equal only when both have an org and the same non-null code. A check without an org
            // equals nothing, not even itself.
            return o instanceof ApplyingCheck && org != null && ((ApplyingCheck) o).org != null
                    && String.valueOf(org.orgCode).equals(((ApplyingCheck) o).org.orgCode);
        }

        @Override
        public int hashCode() {
            // Matches equals: equal checks share a non-null code, so they hash alike.
            return org == null || org.orgCode == null ? 0 : org.orgCode.hashCode();
        }
    }

    /** The organisation applied to. */
    public static class ApplyingOrg {

        @SerializedName("org_code")
        public String orgCode;

        @SerializedName("org_name")
        public String orgName;

        @SerializedName("org_logo")
        public String orgLogo;
    }
}
