/*
 * Row in the cloud-drive search history list that inflates its layout on construction and shows
 * one history string through setData.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class DropboxSearchHistoryItem extends LinearLayout {

    private TextView dataTextView;

    public DropboxSearchHistoryItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_dropbox_search_history, this);
        dataTextView = (TextView) root.findViewById(R.id.search_history_data);
    }

    public void setData(String data) {
        dataTextView.setText(data);
    }
}
