/*
 * Binds a list of stored meeting groups to history rows, one row per group in list order. Each row
 * shows the meeting's name, its start time, its member count and its avatar. The list is held by
 * reference, so the owner must notify this adapter after changing it.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.List;

/**
 * The rows of the meeting history: each meeting's name (the people called), when it started and
 * how many took part.
 */
public class VoipHistoryAdapter extends RecyclerView.Adapter<VoipHistoryAdapter.HistoryViewHolder> {

    private final Activity mActivity;

    private final List<VoipMeetingGroup> mMeetingGroups;

    public VoipHistoryAdapter(Activity activity, List<VoipMeetingGroup> meetingGroups) {
        mActivity = activity;
        mMeetingGroups = meetingGroups;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_voip_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        VoipMeetingGroup group = mMeetingGroups.get(position);
        holder.mNameView.setText(group.mName);
        // mTime is formatted with the pattern TimeUtil.getTimeFormat returns for this activity.
        holder.mTimeView.setText(TimeUtil.getStringForMillis(group.mTime, TimeUtil.getTimeFormat(mActivity)));
        // Counts every stored member; a group saved when self called B and C holds three members
        // and shows 3.
        holder.mCountView.setText(mActivity.getString(R.string.voip_history_member_count, group.members.size()));
        AvatarLoader.loadAvatar(group.mAvatar, holder.mAvatarView, true, true);
    }

    @Override
    public int getItemCount() {
        // One row per group; an empty list shows no rows.
        return mMeetingGroups.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {

        final ImageView mAvatarView;

        final TextView mNameView;

        final TextView mTimeView;

        final TextView mCountView;

        /**
         * Looks each view up once, when the holder is created, so binding only has to set values.
         */
        HistoryViewHolder(View itemView) {
            super(itemView);
            mAvatarView = itemView.findViewById(R.id.iv_avatar);
            mNameView = itemView.findViewById(R.id.tv_name);
            mTimeView = itemView.findViewById(R.id.tv_time);
            mCountView = itemView.findViewById(R.id.tv_member_count);
        }
    }
}
