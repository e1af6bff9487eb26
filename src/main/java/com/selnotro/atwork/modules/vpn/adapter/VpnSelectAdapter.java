/*
 * Renders the VPN settings list as selectable rows and handles taps on them. onCreateViewHolder
 * attaches the click handlers once per holder and finds the row at click time through its adapter
 * position. onBindViewHolder fills in the name, a parenthesised type label, the selection mark and
 * the settings icon. The selected route is kept in VpnManager rather than here, so a tap writes
 * the new id there and a full rebind redraws every checkmark against it. The settings icon opens
 * the edit screen for that row's setting.
 */
package com.selnotro.atwork.modules.vpn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.modules.aboutme.fragment.AboutMeManager;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;

import java.util.List;

public class VpnSelectAdapter extends RecyclerView.Adapter {

    /**
     * Used to start the edit activity and passed to VpnManager.refreshVpn after a selection
     * change.
     */
    public Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Backing list, held by reference; its size drives getItemCount, and adapter positions index
     * into it directly.
     */
    List<VpnSettings> vpnSettings;

    /**
     * Starts false; flipped by toggleEditMode and read back through getEditMode.
     */
    private boolean editMode = false;

    public VpnSelectAdapter(Context context, List<VpnSettings> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.vpnSettings = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_vpn_select, parent, false);
        VpnViewHolder viewHolder = new VpnViewHolder(view);
        // The position is read at click time rather than captured here, because a holder is reused
        // for different rows; NO_POSITION means the holder is no longer tied to a row, so the
        // click is dropped.
        view.setOnClickListener((v) -> {
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VpnSettings setting = vpnSettings.get(position);
            // Tapping the row that is already selected does nothing. Otherwise the new id is
            // stored, all rows rebind so the old checkmark clears and the new one shows, and then
            // the About Me module and the VPN connection are told of the change.
            if (!setting.mId.equals(VpnManager.getSelectedVpnId())) {
                VpnManager.setSelectedVpnId(setting.mId);
                notifyDataSetChanged();
                AboutMeManager.notifyVpnChanged();
                VpnManager.refreshVpn(mContext);

            }
        });

        // Opens the edit screen for this row's setting; onBindViewHolder shows the icon only when
        // the setting reports itself modifiable.
        viewHolder.settingIcon.setOnClickListener((v) -> {
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VpnSettings setting = vpnSettings.get(position);

            Intent intent = ModifyVpnSettingActivity.createIntent(mContext, setting);
            mContext.startActivity(intent);
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VpnViewHolder viewHolder = (VpnViewHolder) holder;
        VpnSettings setting = vpnSettings.get(position);

        // INVISIBLE keeps the checkmark's space so row text does not shift between selected and
        // unselected rows, whereas the settings icon uses GONE and frees its space.
        if (setting.matchesId(VpnManager.getSelectedVpnId())) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        viewHolder.nameText.setText(setting.mName);

        bindTypeLabel(viewHolder, setting);
        bindSettingButton(viewHolder, setting);

    }

    /**
     * Type matching ignores case, so a stored "openvpn" still matches VpnType.OPENVPN; a type
     * matching neither known value sets no label text here.
     */
    private void bindTypeLabel(VpnViewHolder viewHolder, VpnSettings setting) {
        if (setting.mType.equalsIgnoreCase(VpnType.OPENVPN.toString())) {
            viewHolder.labelText.setText(wrapInParentheses(AtworkApplication.getResourceString(R.string.vpn_openvpn_type_label)));
        } else if (setting.mType.equalsIgnoreCase(VpnType.SANGFOR.toString())) {
            viewHolder.labelText.setText(wrapInParentheses(AtworkApplication.getResourceString(R.string.vpn_sxfvpn_type_label)));
        }
    }

    private void bindSettingButton(VpnViewHolder viewHolder, VpnSettings setting) {
        if (setting.isModifiable()) {
            viewHolder.settingIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.settingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return vpnSettings.size();
    }


    private static class VpnViewHolder extends RecyclerView.ViewHolder {


        public ImageView selectedIcon;

        public TextView nameText;

        public TextView labelText;

        public ImageView settingIcon;

        public VpnViewHolder(View view) {
            super(view);
            this.selectedIcon = view.findViewById(R.id.iv_vpn_selectd);
            this.nameText = view.findViewById(R.id.tv_vpn_name);
            this.labelText = view.findViewById(R.id.tv_vpn_label);
            this.settingIcon = view.findViewById(R.id.iv_vpn_setting);
        }

    }

    /**
     * Flips the flag and rebinds every row.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Example: "abc" becomes "(abc)".
     */
    public String wrapInParentheses(String content) {
        return "(" + content + ")";
    }
}
