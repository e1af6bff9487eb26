/*
 * A row that inflates a fixed layout into itself and shows the at_all_group string prefixed with
 * "@". All three constructors run the same initView, so the view looks the same whether it is
 * built in code or from XML.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class AtAllGroupMembersView extends LinearLayout {

    private static final String TAG = "AtAllGroupMembersView";

    public AtAllGroupMembersView(Context context) {
        super(context);
        initView(context);
    }

    public AtAllGroupMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AtAllGroupMembersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children to this LinearLayout and returns
        // this view, so the lookup below searches the inflated children.
        View atAll = inflater.inflate(R.layout.component_at_all_members, this);
        TextView name = (TextView) atAll.findViewById(R.id.at_all_group_members_text);
        // If the string resource reads X, the text shown is "@X".
        StringBuffer sb = new StringBuffer();
        sb.append("@").append(context.getString(R.string.at_all_group));
        name.setText(sb);
    }
}
