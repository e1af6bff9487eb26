package com.selnotro.atwork.manager.model;

import android.widget.TextView;

/**
 * What a name lookup needs: the text view to fill, the user (and domain) whose name it shows, the
 * discussion or user that the message went to (or the source it is seen in), the organisation,
 * and the format the name goes into ("%s").
 */
public class ContactNameBinder {

    /**
     * Fields are public and stay null until their setter runs. Every setter returns this for
     * chaining.
     */
    public TextView mTextView;

    public String mUserId;

    public String mDomainId;

    public String mReceiverId;

    public String mSourceId;

    public String mOrgId;

    public String mFormat;

    public String mDefaultName;

    /** The name shown in place of the user's. */
    public String mName;

    /**
     * Same as getInstance: both return a new binder each call.
     */
    public static ContactNameBinder newInstance() {
        return new ContactNameBinder();
    }

    /**
     * Not shared: each call returns a fresh binder.
     */
    public static ContactNameBinder getInstance() {
        return new ContactNameBinder();
    }

    public ContactNameBinder setTextView(TextView textView) {
        mTextView = textView;
        return this;
    }

    /**
     * Alias of setTextView.
     */
    public ContactNameBinder into(TextView textView) {
        return setTextView(textView);
    }

    public ContactNameBinder setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    /**
     * Alias of setUserId.
     */
    public ContactNameBinder withUserId(String userId) {
        return setUserId(userId);
    }

    public ContactNameBinder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    /**
     * Alias of setDomainId.
     */
    public ContactNameBinder withDomainId(String domainId) {
        return setDomainId(domainId);
    }

    public ContactNameBinder setReceiverId(String receiverId) {
        mReceiverId = receiverId;
        return this;
    }

    /**
     * The source and the receiver are kept in separate fields, so setting one leaves the other as
     * it was.
     */
    public ContactNameBinder withSourceId(String sourceId) {
        mSourceId = sourceId;
        return this;
    }

    public ContactNameBinder withOrgId(String orgId) {
        mOrgId = orgId;
        return this;
    }

    /** The name shown when the user is not known on this device. */
    public ContactNameBinder setDefaultName(String defaultName) {
        mDefaultName = defaultName;
        return this;
    }

    public ContactNameBinder setName(String name) {
        mName = name;
        return this;
    }

    /**
     * The format should hold one "%s" where the name goes, e.g. "%s joined".
     */
    public ContactNameBinder setTitleFormat(String format) {
        mFormat = format;
        return this;
    }
}
