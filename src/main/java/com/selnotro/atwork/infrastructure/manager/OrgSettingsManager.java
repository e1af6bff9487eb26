package com.selnotro.atwork.infrastructure.manager;

import com.selnotro.atwork.infrastructure.config.AppConfigManager;
import com.selnotro.atwork.infrastructure.model.organizationSetting.OrganizationSettings;

import java.util.List;

/**
 * How an organisation's tree and profile pages look, from the organisation settings that
 * AppConfigManager keeps.
 */
public class OrgSettingsManager {

    private static final OrgSettingsManager INSTANCE = new OrgSettingsManager();

    public static OrgSettingsManager getInstance() {
        return INSTANCE;
    }

    /** 0: departments can't be picked as a whole; 1 (the default): they can. */
    public int getDeptSelectMode(String orgCode) {
        Integer mode = settings().mDeptSelectMode;
        // A null setting counts as 1, so departments can be picked unless the settings say 0.
        return mode == null ? 1 : mode;
    }

    /** The tree shows how many people each department has. */
    public boolean isShowMemberCount(String orgCode) {
        return !settings().mHideMemberCount;
    }

    public boolean isColleagueCircleEnabled(String orgCode) {
        List<String> orgCodes = settings().mColleagueCircleOrgCodes;
        // On only for organisations in the list; a null list turns it off everywhere.
        return orgCodes != null && orgCodes.contains(orgCode);
    }

    /** "none" (the default), or how a profile page marks its organisation. */
    public String getOrgInfoShowMode(String orgCode) {
        String mode = settings().mOrgInfoShowMode;
        return mode == null ? "none" : mode;
    }

    /**
     * Fetched on every call, so a change in AppConfigManager shows at once.
     */
    private OrganizationSettings settings() {
        return AppConfigManager.getInstance().getOrganizationSettings();
    }
}
