/*
 * Wraps one matched message as a list row: the session supplies the title, avatar and domain, and
 * the message supplies the id and the info line. session must be set before any of those getters
 * is called. The row has no status.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A message found by the search: its session, its searchable text and its id.
 */
public class SearchMessageItem implements ShowListItem {

    public Session session;

    public String content;

    public String msgId;

    @Override
    public String getId() {
        return msgId;
    }

    @Override
    public String getTitle() {
        return session.name;
    }

    @Override
    public String getInfo() {
        return content;
    }

    @Override
    public String getAvatar() {
        return session.avatar;
    }

    @Override
    public String getDomainId() {
        return session.mDomainId;
    }

    @Override
    public Object getStatus() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(content);
    }
}
