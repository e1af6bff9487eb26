/*
 * Lists the members of a voice meeting in an AdapterView, one row per MemberState, with avatar,
 * name and status indicators. The list passed in is sorted in place by MemberState's natural order
 * at construction and again on each refresh through notifyDataSetChanged, so row positions follow
 * that order rather than insertion order. getView reuses row views through a ViewHolder that
 * createItemView stores as the view tag, then sets the indicators from the member's join status,
 * audio type, mute, speaking, video and desktop-share flags. findMember is the bounds-checked
 * lookup that getView and getItem share.
 */
package com.selnotro.atwork.modules.voip.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.AudioType;
import com.selnotro.atwork.infrastructure.model.voip.MemberState;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.utils.AvatarLoader;

import java.util.Collections;
import java.util.List;

public class AudioUserAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference and not copied, so each sort here also reorders the caller's list.
     */
    private List<MemberState> members;

    public AudioUserAdapter(Context context, List<MemberState> memberList) {
        super();
        mContext = context;
        members = memberList;
        // Collections.sort requires MemberState to be Comparable, and the order it defines decides
        // which row each member lands in.
        Collections.sort(members);
    }

    @Override
    public void notifyDataSetChanged() {
        // getCount() reads this same list, so for a non-null list the sort runs before the refresh
        // and the redrawn rows see members in sorted order.
        if (members.size() == getCount()) {
            Collections.sort(members);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        // Only a missing row is inflated; a recycled row keeps its holder and every indicator it
        // last showed, which is why each status branch below sets visibility and alpha explicitly.
        if (view == null) {
            view = createItemView();
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        MemberState member = findMember(position);
        if (member != null) {
            VoipMeetingMember voipMeetingMember = member.getMember();
            // A state without meeting member data gets the default photo and a blank name, and the
            // method returns before any status indicator is set.
            if (voipMeetingMember == null) {
                holder.avatar.setImageResource(R.mipmap.default_photo);
                holder.nameText.setText("");
                return view;
            } else {
                holder.nameText.setText(voipMeetingMember.mShowName);
                AvatarLoader.display(voipMeetingMember, holder.avatar);
            }
            // 用户在线
            if (member.getMember().getStatus().equals(UserStatus.UserStatus_Joined)) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.avatarCover.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.GONE);
                // Alpha and text colour are restored to full here because a recycled row may have
                // been dimmed to 0.35 for a rejected, absent or departed member.
                holder.avatar.setAlpha(1f);
                holder.nameText.setAlpha(1f);
                holder.messageText.setAlpha(1f);
                holder.messageText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                holder.nameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                // Voice icon choice: NONE hides it; VOIP and TEL each pick a mute or normal icon,
                // so a muted TEL member shows the telephone mute icon and an unmuted VOIP member
                // the VoIP normal icon.
                if (member.getAudioType() == AudioType.NONE) {
                    //没有声音
                    holder.voiceTypeIcon.setVisibility(View.GONE);
                } else if (member.getAudioType() == AudioType.VOIP) {
                    // 是否静音
                    holder.voiceTypeIcon.setVisibility(View.VISIBLE);
                    if (member.isMuted()) {
                        holder.voiceTypeIcon.setImageResource(R.mipmap.tangsdk_mute_state_icon);
                    } else {
                        holder.voiceTypeIcon.setImageResource(R.mipmap.tangsdk_voip_normal_icon);
                    }
                } else if (member.getAudioType() == AudioType.TEL) {
                    // 是否静音
                    holder.voiceTypeIcon.setVisibility(View.VISIBLE);
                    if (member.isMuted()) {
                        holder.voiceTypeIcon.setImageResource(R.mipmap.tangsdk_tel_mute_icon);
                    } else {
                        holder.voiceTypeIcon.setImageResource(R.mipmap.tangsdk_tel_normal_icon);
                    }
                }
                holder.deskShareIcon.setVisibility(member.isDeskShare() ? View.VISIBLE : View.GONE);
                holder.videoIcon.setVisibility(member.isVideoOn() ? View.VISIBLE : View.GONE);
                // INVISIBLE rather than GONE keeps the spectrum icon's space, so the row does not
                // reflow as speaking starts and stops.
                holder.spectrumIcon.setVisibility(member.isSpeaking() ? View.VISIBLE : View.INVISIBLE);

            }
            // 用户拒绝
            else if (member.getMember().getStatus().equals(UserStatus.UserStatus_Rejected)) {
                // The rejected, not-joined and left states share one look: message layout hidden,
                // a status message shown, and avatar, name and message dimmed to 0.35 alpha; only
                // the message string differs between them.
                holder.messageLayout.setVisibility(View.GONE);
                holder.spectrumIcon.setVisibility(View.INVISIBLE);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(mContext.getString(R.string.tangsdk_audio_reject_call_msg));
                holder.avatar.setAlpha(0.35f);
                holder.nameText.setAlpha(0.35f);
                holder.messageText.setAlpha(0.35f);
            }
            // 用户未参加
            else if (member.getMember().getStatus().equals(UserStatus.UserStatus_NotJoined)) {
                holder.messageLayout.setVisibility(View.GONE);
                holder.spectrumIcon.setVisibility(View.INVISIBLE);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(mContext.getString(R.string.tangsdk_audio_not_join_msg));
                holder.avatar.setAlpha(0.35f);
                holder.nameText.setAlpha(0.35f);
                holder.messageText.setAlpha(0.35f);
            }
            // 用户离开
            else if (member.getMember().getStatus().equals(UserStatus.UserStatus_Left)) {
                holder.messageLayout.setVisibility(View.GONE);
                holder.spectrumIcon.setVisibility(View.INVISIBLE);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(mContext.getString(R.string.tangsdk_audio_left_msg));
                holder.avatar.setAlpha(0.35f);
                holder.nameText.setAlpha(0.35f);
                holder.messageText.setAlpha(0.35f);
            }
        }
        return view;
    }

    private View createItemView() {
        // The cast means the constructor's context must be an Activity; any other Context throws
        // ClassCastException here.
        View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_view_audio_user, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.messageLayout = (RelativeLayout) view.findViewById(R.id.image_msg);
        holder.deskShareIcon = (ImageView) view.findViewById(R.id.desk_share_img);
        holder.videoIcon = (ImageView) view.findViewById(R.id.video_img);
        holder.voiceTypeIcon = (ImageView) view.findViewById(R.id.voice_type_img);
        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
        holder.spectrumIcon = (ImageView) view.findViewById(R.id.iv_spectrum);
        holder.statusLayout = (FrameLayout) view.findViewById(R.id.fl_status);
        holder.avatarCover = (ImageView) view.findViewById(R.id.avatar_cover_lay);
        holder.messageText = (TextView) view.findViewById(R.id.text_msg);
        view.setTag(holder);
        return view;
    }

    public final class ViewHolder {
        public ImageView avatar;
        public RelativeLayout messageLayout;
        public ImageView deskShareIcon;
        public ImageView videoIcon;
        public ImageView voiceTypeIcon;
        public ImageView spectrumIcon;
        public TextView nameText;
        public FrameLayout statusLayout;
        public ImageView avatarCover;
        public TextView messageText;
    }

    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }
    
    @Nullable
    public MemberState findMember(int position) {
        // Out-of-range positions give null instead of throwing, and getView then returns the row
        // unchanged.
        if(position < 0 || position >= getCount()) return null;
        return members.get(position);
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return findMember(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so a member's id changes whenever a refresh re-sorts the list.
        return position;
    }
}
