/*
 * Stores the organisations of each user in organization_, one row per user and organisation code.
 * replaceUserOrganizations swaps a user's whole list in one transaction, and the queries read the
 * list back sorted.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foreverht.db.service.DbService;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisations table: the organisations each user belongs to.
 */
public class OrganizationDbManager extends DbService {

    private static final OrganizationDbManager INSTANCE = new OrganizationDbManager();

    public static OrganizationDbManager getInstance() {
        return INSTANCE;
    }

    /** The user's organisations, by organisation code. */
    public List<Organization> queryUserOrganizations(String userId) {
        List<Organization> organizations = new ArrayList<>();
        // Sorted by sort_order_ with org_code_ as tie-break: rows (c, 2), (b, 1), (a, 1) come back
        // as a, b, c.
        try (Cursor cursor = getDatabase().query("organization_", null, "user_id_ = ?", new String[]{userId},
                null, null, "sort_order_, org_code_")) {
            while (cursor.moveToNext()) {
                // The user_id_ column is not copied into the Organization.
                Organization organization = new Organization();
                organization.mOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("org_code_"));
                organization.mName = cursor.getString(cursor.getColumnIndexOrThrow("name_"));
                organization.mOrgDetail = cursor.getString(cursor.getColumnIndexOrThrow("detail_"));
                organization.mOwner = cursor.getString(cursor.getColumnIndexOrThrow("owner_"));
                organization.mLogo = cursor.getString(cursor.getColumnIndexOrThrow("logo_"));
                organization.mSortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sort_order_"));
                organizations.add(organization);
            }
        }
        return organizations;
    }

    /** The organisation with this code among the user's, or null. */
    public Organization queryUserOrganization(String userId, String orgCode) {
        // Loads the whole sorted list and scans it in Java; with the composite primary key at most
        // one row can match.
        for (Organization organization : queryUserOrganizations(userId)) {
            if (organization.mOrgCode.equals(orgCode)) {
                return organization;
            }
        }
        return null;
    }

    /** Takes the organisation off the user's list, as when the user leaves it. */
    public void deleteUserOrganization(String userId, String orgCode) {
        // Only organization_ changes; the user's employee record there is removed through
        // EmployeeDbManager.
        getDatabase().delete("organization_", "user_id_ = ? AND org_code_ = ?", new String[]{userId, orgCode});
    }

    /** Makes the organisations the user's only ones. */
    public void replaceUserOrganizations(String userId, List<Organization> organizations) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Delete and inserts commit together; an empty list leaves the user with no
            // organisations.
            db.delete("organization_", "user_id_ = ?", new String[]{userId});
            for (Organization organization : organizations) {
                ContentValues values = new ContentValues();
                // Rows take the userId argument for every organisation.
                values.put("user_id_", userId);
                values.put("org_code_", organization.mOrgCode);
                values.put("name_", organization.mName);
                values.put("detail_", organization.mOrgDetail);
                values.put("owner_", organization.mOwner);
                values.put("logo_", organization.mLogo);
                values.put("sort_order_", organization.mSortOrder);
                // Two organisations with the same code leave only the later one.
                db.insertWithOnConflict("organization_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // An exception skips this, so endTransaction rolls back and the old list remains.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
