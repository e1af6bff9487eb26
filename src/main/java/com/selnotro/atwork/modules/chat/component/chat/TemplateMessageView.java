/*
 * Builds a chat row for a template message from an inflated layout and binds it again on each
 * setMessage call, so the adapter can reuse one view for many messages. The session given at
 * construction is passed, with the template's events, to whichever action view gets built.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.chat.component.TemplateActionButtonsView;
import com.selnotro.atwork.modules.chat.component.TemplateActionDetailView;

/**
 * The chat row of a service app's template message: title and text, then its one button as the
 * detail action (TemplateActionDetailView) or its buttons side by side (TemplateActionButtonsView).
 */
public class TemplateMessageView extends LinearLayout {

    private final Session mSession;

    private final TextView mTitleView;

    private final TextView mContentView;

    private final ViewGroup mActionArea;

    /**
     * The child views are looked up once here, and every later setMessage reuses them.
     */
    public TemplateMessageView(Context context, Session session) {
        super(context);
        mSession = session;
        LayoutInflater.from(context).inflate(R.layout.chat_item_template, this);
        mTitleView = findViewById(R.id.template_title);
        mContentView = findViewById(R.id.template_content);
        mActionArea = findViewById(R.id.template_action_area);
    }

    public void setMessage(TemplateMessage message) {
        TemplateMessage.Template template = message.template;
        mTitleView.setText(template.title);
        mContentView.setText(template.content);
        // Clears the previous message's actions, since a recycled row still holds them.
        mActionArea.removeAllViews();
        // Exactly one button gets the detail view, two or more get the row of buttons, and none
        // leaves the area empty. For example, three buttons give one TemplateActionButtonsView
        // holding all three.
        if (template.buttons.size() == 1) {
            TemplateActionDetailView detailView = new TemplateActionDetailView(getContext());
            detailView.setAction(detailView.actionText, template.buttons.get(0), template.events, mSession);
            mActionArea.addView(detailView);
        } else if (template.buttons.size() > 1) {
            TemplateActionButtonsView buttonsView = new TemplateActionButtonsView(getContext());
            buttonsView.setButtons(template.buttons, template.events, mSession);
            mActionArea.addView(buttonsView);
        }
    }
}
