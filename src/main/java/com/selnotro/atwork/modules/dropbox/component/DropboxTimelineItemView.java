/*
 * Row that shows a timeline heading in the cloud-drive list, with a divider the adapter can show
 * or hide per row.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class DropboxTimelineItemView extends LinearLayout {
    private TextView titleView;
    private View dividerLine;

    public DropboxTimelineItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_drobox_timeline, this);
        titleView = (TextView) root.findViewById(R.id.time_line_title);
        dividerLine = root.findViewById(R.id.v_line);
    }

    public void setTimeLine(String title) {
        titleView.setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void setLineVisible(boolean visible) {
        if (visible) {
            dividerLine.setVisibility(VISIBLE);
        } else {
            dividerLine.setVisibility(GONE);
        }
    }
}
