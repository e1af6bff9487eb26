package com.selnotro.atwork.manager.contact;

import android.widget.TextView;

/**
 * Which contact's name goes into which text view (and in which discussion).
 */
public class ContactNameBinder {

    public String mUserId;

    public String mDomainId;

    public String mDiscussionId;

    public TextView mTextView;

    public static ContactNameBinder newBinder() {
        return new ContactNameBinder();
    }

    public ContactNameBinder setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public ContactNameBinder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public ContactNameBinder setDiscussionId(String discussionId) {
        mDiscussionId = discussionId;
        return this;
    }

    public ContactNameBinder setTextView(TextView textView) {
        mTextView = textView;
        return this;
    }
}
