/*
 * Subclasses build their children in initViews and call setAction for each button's text view,
 * passing the template's event list and the session. setAction resolves the button's event once,
 * when it is called, and the click handler captures that event and the session. A later click
 * therefore acts on the values given at binding time.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.EventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateButton;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateButtonEvent;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.service.MessageSender;
import com.selnotro.atwork.modules.chat.util.ChatMessageCenter;

import java.util.List;

/**
 * The action part of a template message's row. A button acts by its event: Click sends the event's
 * value to the service app of the session, which answers in the chat; VIEW opens the value as a page.
 */
public abstract class BaseTemplateActionView extends LinearLayout {

    public BaseTemplateActionView(Context context) {
        super(context);
    }

    /**
     * Subclasses build their own child views here; nothing in this class calls it.
     */
    public abstract void initViews();

    /** Shows the button's name on the text view, which then acts by the button's event. */
    public void setAction(TextView textView, TemplateButton button, List<TemplateButtonEvent> events, Session session) {
        textView.setText(button.name);
        TemplateButtonEvent event = null;
        // The loop does not stop at a match, so if several events share the button's event id, the
        // last one wins. If none match, event stays null.
        for (TemplateButtonEvent candidate : events) {
            if (candidate.id.equals(button.eventId)) {
                event = candidate;
            }
        }
        // A final copy is needed because event is reassigned in the loop and so cannot be captured
        // by the lambda.
        TemplateButtonEvent action = event;
        textView.setOnClickListener(v -> {
            // A button with no matching event, or with an empty value, does nothing when clicked.
            if (action == null || StringUtils.isEmpty(action.value)) {
                return;
            }
            // The two types are checked without else, so a type that is neither VIEW nor Click
            // does nothing.
            if (ServiceApp.ServiceMenuAction.VIEW.equals(action.type)) {
                // The opened page takes the button's name as its title.
                getContext().startActivity(WebViewActivity.newIntent(getContext(),
                        WebViewControlAction.newAction().setUrl(action.value).setTitle(button.name)));
            }
            if (ServiceApp.ServiceMenuAction.Click.equals(action.type)) {
                User loginUser = AccountManager.getInstance().getLoginUser(getContext());
                // The login user is the sender and the session is the receiving app.
                // session.identifier is passed both as the receiver and as the last argument.
                EventMessage eventMessage = EventMessage.newInstance(action.value, MessageType.Event, loginUser.mUserId, session.identifier,
                        ChatType.User, ChatType.App, loginUser.mDomainId, session.mDomainId, session.orgId, loginUser.mAvatar,
                        loginUser.getShowName(), session.avatar, session.identifier);
                // The same event object is handed to MessageSender and then posted through
                // ChatMessageCenter.
                MessageSender.getInstance().sendMessage(eventMessage);
                ChatMessageCenter.postMessage(eventMessage);
            }
        });
    }
}
