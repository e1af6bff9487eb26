package com.selnotro.atwork.modules.main.helper;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;

/**
 * The main title bar of a tab: it says when the device has no network.
 */
public class TitleBarHelper {

    private final TextView mNetworkTipView;

    public TitleBarHelper(View titleBar) {
        // The title bar must contain title_bar_network_tip; otherwise this view is null and
        // refreshNetworkStatus fails.
        mNetworkTipView = titleBar.findViewById(R.id.title_bar_network_tip);
    }

    /** Shows the current state. */
    public void init(Activity activity) {
        refreshNetworkStatus(NetworkUtil.isNetworkAvailable(activity));
    }

    public void refreshNetworkStatus(boolean hasNetwork) {
        // GONE while online so the tip takes no room.
        mNetworkTipView.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
    }
}
