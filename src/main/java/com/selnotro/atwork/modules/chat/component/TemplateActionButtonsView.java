/*
 * Lays out up to three template action buttons in one inflated row and hands each button to the
 * base class's setAction, together with the event list and session. Slot 1 is filled without
 * changing its visibility. Slots 2 and 3 are made visible only when a second or third button
 * exists, and buttons beyond the third are ignored.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateButton;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateButtonEvent;

import java.util.List;

public class TemplateActionButtonsView extends BaseTemplateActionView {

    private View action1Layout;
    private View action2Layout;
    private View action3Layout;

    private TextView action1Text;
    private TextView action2Text;
    private TextView action3Text;


    private Context mContext;

    public TemplateActionButtonsView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * Called from the constructor after mContext is set, since inflation uses it.
     */
    @Override
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.template_action_buttons_view, this);
        action1Layout = convertView.findViewById(R.id.action1);
        action1Text = (TextView)action1Layout.findViewById(R.id.action1_text);
        action2Layout = convertView.findViewById(R.id.action2);
        action2Text = (TextView)action2Layout.findViewById(R.id.action2_text);
        action3Layout = convertView.findViewById(R.id.action3);
        action3Text = (TextView)action3Layout.findViewById(R.id.action3_text);
    }

    public void setButtons(List<TemplateButton> templateButtons, List<TemplateButtonEvent> templateButtonEvents, Session session) {
        // An empty list leaves all slots unchanged; otherwise slot i+1 receives button i.
        for (int i = 0; i < templateButtons.size(); i++) {
            if (i == 0) {
                setAction(action1Text, templateButtons.get(i), templateButtonEvents, session);
            }

            if (i == 1) {
                action2Layout.setVisibility(VISIBLE);
                setAction(action2Text, templateButtons.get(i), templateButtonEvents, session);
            }

            if (i == 2) {
                action3Layout.setVisibility(VISIBLE);
                setAction(action3Text, templateButtons.get(i), templateButtonEvents, session);
            }
        }
    }

}
