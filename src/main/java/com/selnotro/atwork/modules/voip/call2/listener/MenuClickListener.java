package com.selnotro.atwork.modules.voip.call2.listener;

import android.app.Dialog;

/**
 * Told which row of a call screen's menu dialog (MenuAdapter) was tapped.
 */
public interface MenuClickListener {

    /**
     * position is the index of the tapped row; dialog is the menu it was tapped in.
     */
    void onMenuClick(Dialog dialog, int position);
}
