package com.selnotro.atwork.utils;

import com.selnotro.atwork.R;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.EmployeeProperty;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The details an employee profile page shows, and where each one's value is: the app's own
 * properties are fields of the employee ("special"), the organisation's own ones are records.
 */
public class EmployeePropertyHelper {

    /** The rows of an employee page, in order. */
    public static List<EmployeeProperty> getProperties(Employee employee) {
        List<EmployeeProperty> properties = new ArrayList<>();
        // The four app properties come first in this fixed order. The organisation's records
        // follow in their stored order.
        properties.add(new EmployeeProperty("positions", "TEXT", label(R.string.personal_info_position)));
        properties.add(new EmployeeProperty("mobile", Employee.InfoType.MOBILE_PHONE, label(R.string.personal_info_mobile)));
        properties.add(new EmployeeProperty("tel", Employee.InfoType.TEL_PHONE, label(R.string.personal_info_tel)));
        properties.add(new EmployeeProperty("email", Employee.InfoType.EMAIL, label(R.string.personal_info_email)));
        for (EmployeePropertyRecord record : employee.records) {
            // For the organisation's own properties, the record's property name is both the key
            // and the label.
            properties.add(new EmployeeProperty(record.mProperty, "TEXT", record.mProperty));
        }
        return properties;
    }

    public static boolean isSpecialProperty(String property) {
        // Matching ignores case. "name" counts as special although getProperties adds no row for
        // it; getPropertyValue answers for it.
        return "positions".equalsIgnoreCase(property) || "mobile".equalsIgnoreCase(property)
                || "tel".equalsIgnoreCase(property) || "email".equalsIgnoreCase(property)
                || "name".equalsIgnoreCase(property);
    }

    /** The employee's record of one of the organisation's own properties, or null. */
    public static EmployeePropertyRecord getPropertyRecord(Employee employee, String property) {
        for (EmployeePropertyRecord record : employee.records) {
            // Unlike isSpecialProperty, this matches case-sensitively and returns the first
            // matching record. A null property throws.
            if (property.equals(record.mProperty)) {
                return record;
            }
        }
        return null;
    }

    /** The value of one of the app's own properties: the positions are a list, the others text. */
    public static Object getPropertyValue(String property, Employee employee) {
        // Lower-cased so that it matches isSpecialProperty's case-insensitive names. Any other
        // name gives null, and a null property throws.
        switch (property.toLowerCase()) {
            case "positions":
                return employee.positions;
            case "mobile":
                return employee.mMobile;
            case "tel":
                return employee.mTel;
            case "email":
                return employee.mEmail;
            case "name":
                return employee.getShowName();
            default:
                return null;
        }
    }

    private static String label(int resId) {
        // Labels come from the application context, so they follow the app's locale at the time of
        // the call.
        return AtworkApplication.appContext.getString(resId);
    }
}
