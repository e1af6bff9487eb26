/*
 * Stores a user's employee record per organisation in employee_, keyed by user id and organisation
 * code. Each row holds the whole record as Gson JSON in data_ plus separate columns, and reading
 * starts from the JSON and then overwrites the ids, domain, position, department and type from the
 * columns. replaceUserEmployees is the write path; the queries select by user and then keep the
 * organisation codes asked for.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import com.foreverht.db.service.DbService;
import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.ArrayList;
import java.util.List;

/**
 * The employees table: a user's record in each of the organisations.
 */
public class EmployeeDbManager extends DbService {

    private static final Gson GSON = new Gson();

    private static final EmployeeDbManager INSTANCE = new EmployeeDbManager();

    public static EmployeeDbManager getInstance() {
        return INSTANCE;
    }

    /** The user's records in the organisations with these codes. */
    public List<Employee> queryEmployees(String userId, List<String> orgCodes) {
        List<Employee> employees = new ArrayList<>();
        // Reads all of the user's rows ordered by organisation code; the code filter is applied in
        // Java below.
        try (Cursor cursor = getDatabase().query("employee_", null, "user_id_ = ?", new String[]{userId},
                null, null, "org_code_")) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow("data_"));
                // A row without JSON gives a blank Employee filled only from the columns.
                Employee employee = data == null ? new Employee() : GSON.fromJson(data, Employee.class);
                employee.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id_"));
                employee.orgCode = cursor.getString(cursor.getColumnIndexOrThrow("org_code_"));
                employee.domainId = cursor.getString(cursor.getColumnIndexOrThrow("domain_id_"));
                employee.mPosition = cursor.getString(cursor.getColumnIndexOrThrow("position_"));
                employee.mDepartment = cursor.getString(cursor.getColumnIndexOrThrow("department_"));
                employee.mType = cursor.getString(cursor.getColumnIndexOrThrow("type_"));
                // The result keeps org_code_ order, not the order of orgCodes: rows B and A with
                // orgCodes [B, A] come back as A, B. An empty orgCodes gives an empty list.
                if (orgCodes.contains(employee.orgCode)) {
                    employees.add(employee);
                }
            }
        }
        return employees;
    }

    /** Every employee record kept on this device. */
    public List<Employee> queryAllEmployees() {
        List<Employee> employees = new ArrayList<>();
        // Grouping by user_id_ yields each user once, however many organisations they have.
        try (Cursor cursor = getDatabase().query("employee_", new String[]{"user_id_"}, null, null, "user_id_", null, null)) {
            while (cursor.moveToNext()) {
                String userId = cursor.getString(0);
                // Passing all of the user's own codes lets every row through the filter; this
                // costs two further queries per user.
                employees.addAll(queryEmployees(userId, queryOrgCodes(userId)));
            }
        }
        return employees;
    }

    /**
     * All organisation codes the user has rows for, in no set order.
     */
    private List<String> queryOrgCodes(String userId) {
        List<String> orgCodes = new ArrayList<>();
        try (Cursor cursor = getDatabase().query("employee_", new String[]{"org_code_"}, "user_id_ = ?", new String[]{userId}, null, null, null)) {
            while (cursor.moveToNext()) {
                orgCodes.add(cursor.getString(0));
            }
        }
        return orgCodes;
    }

    /** The user's record in the organisation, or null. */
    public Employee queryEmployee(String userId, String orgCode) {
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        // (user_id_, org_code_) is the primary key, so the list holds at most one record.
        List<Employee> employees = queryEmployees(userId, orgCodes);
        return employees.isEmpty() ? null : employees.get(0);
    }

    /** Takes the user's record in the organisation away, as when the user leaves it. */
    public void deleteEmployee(String userId, String orgCode) {
        // Only employee_ changes; the organisation row is removed separately through
        // OrganizationDbManager.
        getDatabase().delete("employee_", "user_id_ = ? AND org_code_ = ?", new String[]{userId, orgCode});
    }

    /** Makes these the user's only records. */
    public void replaceUserEmployees(String userId, List<Employee> employees) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Deleting first inside the transaction means an empty list leaves the user with no
            // records.
            db.delete("employee_", "user_id_ = ?", new String[]{userId});
            for (Employee employee : employees) {
                ContentValues values = new ContentValues();
                // Rows take the userId argument, not any id inside each Employee.
                values.put("user_id_", userId);
                values.put("org_code_", employee.orgCode);
                values.put("domain_id_", employee.domainId);
                values.put("position_", employee.mPosition);
                values.put("department_", employee.mDepartment);
                values.put("type_", employee.mType);
                // data_ repeats the column fields; reads use the columns where both exist.
                values.put("data_", GSON.toJson(employee));
                // Two records with the same organisation code leave only the later one.
                db.insertWithOnConflict("employee_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // An exception skips this, so endTransaction rolls back and the old records remain.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
