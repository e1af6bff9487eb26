package com.selnotro.atwork.manager.model;

import android.widget.TextView;

/**
 * What a name lookup needs: the text view to fill, the user (and domain) whose name it shows, the
 * discussion or user that the message went to, and the format the name goes into ("%s").
 */
public class ContactNameBinder {

    public TextView mTextView;

    public String mUserId;

    public String mDomainId;

    public String mReceiverId;

    public String mFormat;

    public static ContactNameBinder newInstance() {
        return new ContactNameBinder();
    }

    public ContactNameBinder setTextView(TextView textView) {
        mTextView = textView;
        return this;
    }

    public ContactNameBinder setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public ContactNameBinder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public ContactNameBinder setReceiverId(String receiverId) {
        mReceiverId = receiverId;
        return this;
    }

    public ContactNameBinder setTitleFormat(String format) {
        mFormat = format;
        return this;
    }
}
