package com.selnotro.atwork.manager.model;

/**
 * How a list of an organisation's people is asked for: whether its rows can be picked, and
 * whether a picked department sends to everyone in it.
 */
public class ContactCheckParams {

    private boolean mSelectable;

    /**
     * A Boolean, so null (not set) stays apart from false.
     */
    private Boolean mSendAll;

    /**
     * False unless set. When false, people are looked through beyond the user's contacts.
     */
    private boolean mShowOnlyContact;

    /**
     * 0 unless set.
     */
    private int mEmployeeType;

    /** A new set of parameters. */
    public static ContactCheckParams getInstance() {
        // Each call makes a new object, so two callers never share parameters.
        return new ContactCheckParams();
    }

    public ContactCheckParams setSelectable(boolean selectable) {
        mSelectable = selectable;
        return this;
    }

    public ContactCheckParams setSendAll(Boolean sendAll) {
        mSendAll = sendAll;
        return this;
    }

    /** Whether only the user's contacts are looked through. */
    public ContactCheckParams setShowOnlyContact(boolean showOnlyContact) {
        mShowOnlyContact = showOnlyContact;
        return this;
    }

    /** Which kind of employees are looked through (AppConfig's employee search type). */
    public ContactCheckParams setEmployeeType(int employeeType) {
        mEmployeeType = employeeType;
        return this;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public Boolean getSendAll() {
        return mSendAll;
    }
}
