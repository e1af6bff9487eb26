/*
 * Shows a section title in the contact list from a string resource id, and the view can also be
 * created from XML with no title set.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class ContactTitleView extends LinearLayout {

    private TextView mTitleView;

    private LinearLayout mLlRoot;

    /**
     * The id passed in is applied right away; -1 means no title.
     */
    public ContactTitleView(Context context, int resId) {
        super(context);
        initView();
        setTitle(resId);
    }

    public ContactTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_contact_title, this);
        mLlRoot = view.findViewById(R.id.ll_root);
        mTitleView = view.findViewById(R.id.contact_title);
    }

    public LinearLayout getLlRoot() {
        return mLlRoot;
    }

    /**
     * A resId of -1 clears the text and hides the title; any other id is looked up as a string and
     * shown.
     */
    private void setTitle(int resId) {
        if (-1 == resId) {
            mTitleView.setText("");
            mTitleView.setVisibility(GONE);
        } else {
            mTitleView.setText(getResources().getString(resId));
            mTitleView.setVisibility(VISIBLE);
        }
    }
}
