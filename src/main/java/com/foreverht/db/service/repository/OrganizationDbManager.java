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
        try (Cursor cursor = getDatabase().query("organization_", null, "user_id_ = ?", new String[]{userId},
                null, null, "org_code_")) {
            while (cursor.moveToNext()) {
                Organization organization = new Organization();
                organization.mOrgCode = cursor.getString(cursor.getColumnIndexOrThrow("org_code_"));
                organization.mName = cursor.getString(cursor.getColumnIndexOrThrow("name_"));
                organization.mOrgDetail = cursor.getString(cursor.getColumnIndexOrThrow("detail_"));
                organizations.add(organization);
            }
        }
        return organizations;
    }

    /** Makes the organisations the user's only ones. */
    public void replaceUserOrganizations(String userId, List<Organization> organizations) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            db.delete("organization_", "user_id_ = ?", new String[]{userId});
            for (Organization organization : organizations) {
                ContentValues values = new ContentValues();
                values.put("user_id_", userId);
                values.put("org_code_", organization.mOrgCode);
                values.put("name_", organization.mName);
                values.put("detail_", organization.mOrgDetail);
                db.insertWithOnConflict("organization_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
