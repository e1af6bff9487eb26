/*
 * Shows the VPN routes from VpnManager in a vertical list, with an edit toggle in the title bar.
 * After the view is created, setupList builds the adapter and decides once whether the list or the
 * empty message is visible, and then bindListeners wires up the back button and the toggle. The
 * toggle flips the adapter's edit mode first, then sets the button text and title from the mode
 * the adapter reports, so the two stay in step.
 */
package com.selnotro.atwork.modules.vpn.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.vpn.adapter.VpnSelectAdapter;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.support.BaseFragment;

import java.util.List;

public class VpnListFragment extends BaseFragment {

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView rightText;


    private RecyclerView vpnRecyclerView;

    private TextView emptyText;

    /**
     * Created in setupList; the edit toggle flips its mode and reads it back.
     */
    private VpnSelectAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vpn_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupList();

        bindListeners();
    }

    @Override
    protected void initViews(View view) {
        rightText = view.findViewById(R.id.title_bar_common_right_text);
        backButton = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        vpnRecyclerView = view.findViewById(R.id.rv_vpn_list);
        emptyText = view.findViewById(R.id.tv_no_vpn_list);
    }

    private void setupList() {
        // Title and right text start in select mode, matching the adapter's initial edit mode of
        // false.
        mTvTitle.setText(R.string.title_select_vpn);
        rightText.setText(R.string.edit);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        List<VpnSettings> vpnSettings = VpnManager.getVpnSettingsList();
        adapter = new VpnSelectAdapter(getActivity(), vpnSettings);
        vpnRecyclerView.setLayoutManager(linearLayoutManager);
        vpnRecyclerView.setAdapter(adapter);

        // Visibility is decided only here, so an empty list shows the message instead of the list
        // until the view is rebuilt.
        if (CollectionUtil.isEmpty(vpnSettings)) {
            vpnRecyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            vpnRecyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }


    private void bindListeners() {
        // Goes through this fragment's onBackPressed, which finishes the screen.
        backButton.setOnClickListener((v) -> this.onBackPressed());
        rightText.setOnClickListener((v) -> {
            adapter.toggleEditMode();
            // Edit mode shows Cancel and the edit title; leaving it restores Edit and the select
            // title.
            if (adapter.getEditMode()) {
                rightText.setText(R.string.cancel);
                mTvTitle.setText(R.string.title_edit_vpn);
            } else {
                rightText.setText(R.string.edit);
                mTvTitle.setText(R.string.title_select_vpn);
            }
        });
    }


    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }


}
