/*
 * Footer view for the cloud-drive list that shows a single usage text line, filled in through
 * setUsedText after construction.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class DropboxListFooterView extends LinearLayout {

    private Context mContext;

    private TextView usedTextView;

    public DropboxListFooterView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
    }


    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.view_dropbox_footer, this);
        usedTextView = (TextView) root.findViewById(R.id.total_size);
    }


    /**
     * Forces the label visible before setting its text, so the footer shows the text whatever
     * visibility the layout gave the label.
     */
    public void setUsedText(String text) {
        usedTextView.setVisibility(View.VISIBLE);
        usedTextView.setText(text);
    }

}
