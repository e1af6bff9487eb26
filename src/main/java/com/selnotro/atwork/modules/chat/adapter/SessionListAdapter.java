/*
 * Serves a session list as SessionItemView rows, reusing rows the list hands back. The list is
 * kept by reference, so the owner's later edits are what getCount and getItem read. Each row is
 * refilled from its session and shows a divider unless it is the last.
 */
package com.selnotro.atwork.modules.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.component.SessionItemView;

import java.util.List;

/**
 * The rows of a session list (SessionItemView), over a list that its owner fills.
 */
public class SessionListAdapter extends BaseAdapter {

    private final List<Session> mSessions;

    public SessionListAdapter(List<Session> sessions) {
        mSessions = sessions;
    }

    @Override
    public int getCount() {
        return mSessions.size();
    }

    @Override
    public Session getItem(int position) {
        return mSessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the place in the list, not the session.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast without a check, which holds only while this adapter made every
        // row.
        SessionItemView itemView = convertView != null ? (SessionItemView) convertView : new SessionItemView(parent.getContext());
        itemView.updateSession(getItem(position));
        // With 3 sessions, positions 0 and 1 show the divider and position 2 does not.
        itemView.setLineVisible(position < getCount() - 1);
        return itemView;
    }
}
