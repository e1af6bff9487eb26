package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The settings that the login user's organisation hands to its members: the VPNs they may use.
 */
public class OrganizationSettings {

    /**
     * Gson leaves each of these lists null, not empty, when the server omits it.
     */
    @SerializedName("vpn_settings")
    public List<VpnSettings> mVpnSettings;

    /** Organisations the contacts tab doesn't list. */
    @SerializedName("hidden_org_codes")
    public List<String> mHiddenOrgCodes;

    /** Organisations in which only senior employees may sync their colleagues to the phone. */
    @SerializedName("sync_limited_org_codes")
    public List<String> mSyncLimitedOrgCodes;

    /** Organisations whose senior employees others may not send cards to. */
    @SerializedName("senior_limit_org_codes")
    public List<String> mSeniorLimitOrgCodes;

    /** Organisations with the colleague circle. */
    @SerializedName("colleague_circle_org_codes")
    public List<String> mColleagueCircleOrgCodes;

    /** "none", or how the organisation's pages carry the viewer's name as a watermark. */
    @SerializedName("watermark_mode")
    public String mWatermarkMode;

    /** "none", or how a profile page marks the organisation it belongs to. */
    @SerializedName("org_info_show_mode")
    public String mOrgInfoShowMode;

    /** 0: departments can't be picked as a whole in the organisation tree. */
    @SerializedName("dept_select_mode")
    public Integer mDeptSelectMode;

    /**
     * Being a primitive, this reads as false when absent. mDeptSelectMode is boxed and stays null
     * when absent, which is not the same as 0.
     */
    @SerializedName("hide_member_count")
    public boolean mHideMemberCount;
}
