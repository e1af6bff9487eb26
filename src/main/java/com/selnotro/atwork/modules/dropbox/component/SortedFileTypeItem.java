/*
 * Cell for the file-type grid in the sorted-file popup; the adapter builds it and then sets its
 * label and icon resource separately.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class SortedFileTypeItem extends LinearLayout {

    private Context mContext;
    private ImageView typeIconView;
    private TextView typeNameView;

    public SortedFileTypeItem(Context context) {
        super(context);
        mContext = context;
        // initView reads mContext, so the field must be assigned before this call.
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.item_file_type, this);
        typeIconView = (ImageView) root.findViewById(R.id.type_icon);
        typeNameView = (TextView) root.findViewById(R.id.type_name);
    }

    public void setTypeName(String typeName) {
        typeNameView.setText(typeName);
    }

    public void setTypeIcon(int typeIcon) {
        typeIconView.setImageResource(typeIcon);
    }
}
