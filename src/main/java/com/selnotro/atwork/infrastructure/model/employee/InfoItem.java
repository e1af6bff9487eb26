package com.selnotro.atwork.infrastructure.model.employee;

/**
 * A detail of a user shown on a profile without an employee record, such as the phone number.
 */
public class InfoItem extends PersonalInfoType {

    /** Whether the row offers actions on the value. */
    public boolean mOpsable;
}
