/*
 * Binds a list of meeting members to a RecyclerView. Each row inflates item_voip_member and shows
 * the member's shown name and avatar, and its opacity depends on whether the member's status is
 * joined. The adapter holds the caller's own list reference, not a copy, so the caller changes
 * that list and then calls refresh to redraw.
 */
package com.selnotro.atwork.modules.voip.adapter.member;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.List;

/**
 * The members of a group call as a grid of avatars and names; members who are not in the call
 * (not joined yet, left or declined) are dimmed.
 */
public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> {

    private final Activity mActivity;

    /**
     * Positions map straight to this list's indexes, so any change to it must be followed by
     * refresh before the RecyclerView asks for a row.
     */
    private final List<VoipMeetingMember> mMembers;

    public MemberListAdapter(Activity activity, List<VoipMeetingMember> members) {
        mActivity = activity;
        mMembers = members;
    }

    /** Shows the list as it is now. */
    public void refresh() {
        // Rebinds every row, since the adapter is not told which members changed.
        notifyDataSetChanged();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; false leaves attaching the row to
        // RecyclerView.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_voip_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        VoipMeetingMember member = mMembers.get(position);
        holder.mNameView.setText(member.mShowName);
        AvatarLoader.loadAvatar(member.mAvatar, holder.mAvatarView, true, true);
        // Alpha is set on both branches because a recycled row would otherwise keep the previous
        // member's dimming.
        holder.itemView.setAlpha(UserStatus.UserStatus_Joined == member.getStatus() ? 1f : 0.35f);
    }

    @Override
    public int getItemCount() {
        return mMembers.size();
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {

        final ImageView mAvatarView;

        final TextView mNameView;

        MemberViewHolder(View itemView) {
            super(itemView);
            mAvatarView = itemView.findViewById(R.id.iv_avatar);
            mNameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
