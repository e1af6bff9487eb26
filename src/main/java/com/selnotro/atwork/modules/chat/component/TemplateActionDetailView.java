/*
 * Inflates template_action_detail_view into itself and exposes its one action text view through
 * the public actionText field for callers to fill; the rest of its behavior comes from
 * BaseTemplateActionView.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;

public class TemplateActionDetailView extends BaseTemplateActionView {

    public TextView actionText;

    private Context mContext;

    public TemplateActionDetailView(Context context) {
        super(context);
        // mContext is set before initViews, which inflates with it.
        mContext = context;
        initViews();
    }

    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.template_action_detail_view, this);
        actionText = (TextView)convertView.findViewById(R.id.action_text);
    }


}
