/*
 * Inflates a fixed layout for one colleague entry in a read list and holds it as content; nothing
 * is bound to it here.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

public class ContactReadColleagueItemView extends LinearLayout {

    private View contentView;

    public ContactReadColleagueItemView(Context context) {
        super(context);
        initView();
    }

    public ContactReadColleagueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with this as root returns this view, so contentView refers to the container and
        // not the inner layout.
        contentView = inflater.inflate(R.layout.item_contact_read_colleauge, this);

    }

}
