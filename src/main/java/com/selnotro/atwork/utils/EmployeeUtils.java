package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.ArrayList;
import java.util.List;

/**
 * An employee's ways of being reached.
 */
public class EmployeeUtils {

    /** The mobile, then the office phone; empty ones left out. */
    public static List<String> getPhones(Employee employee) {
        List<String> phones = new ArrayList<>();
        // Order is the mobile number, then the office phone. Callers may treat the first entry as
        // the main number.
        addIfPresent(phones, employee.mMobile);
        addIfPresent(phones, employee.mTel);
        return phones;
    }

    public static List<String> getEmails(Employee employee) {
        List<String> emails = new ArrayList<>();
        // The list has at most one entry: the email, when it is neither null nor empty.
        addIfPresent(emails, employee.mEmail);
        return emails;
    }

    private static void addIfPresent(List<String> list, String value) {
        // null and "" are left out. A value made only of spaces is kept.
        if (value != null && !value.isEmpty()) {
            list.add(value);
        }
    }
}
