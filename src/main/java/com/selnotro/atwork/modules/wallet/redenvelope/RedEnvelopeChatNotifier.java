/*
 * Turns incoming red-envelope post messages into stored chat or session messages and, when asked,
 * announces them. sendRedEnvelopeMessage wraps a ChatRedEnvelopePostMessage in a ChatMessage,
 * swaps its content for a localized tip about the operator and the sender, and adds it to
 * ChatManager. sendRedEnvelopeSessionMessage does the same for a SessionMessage but leaves its
 * content as it is. In both, increaseMsgNum goes to ChatManager and also decides the chat refresh
 * and the new-message sound, so false stores the message silently.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.message.ChatMessage;
import com.selnotro.atwork.infrastructure.model.message.SessionMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.redenvelope.ChatRedEnvelopePostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.redenvelope.SessionRedEnvelopePostMessage;
import com.selnotro.atwork.manager.model.ContactNameBinder;
import com.selnotro.atwork.modules.chat.audio.ChatAudioController;
import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.utils.ContactNameHelper;

public class RedEnvelopeChatNotifier {

    public static ChatMessage sendRedEnvelopeMessage(Context context, ChatRedEnvelopePostMessage postMessage, boolean increaseMsgNum){
        ChatMessage chatMessage = ChatMessage.newInstance(context, postMessage);
        // The content is replaced before addMessage, so the message ChatManager stores already
        // carries the tip text.
        chatMessage.setContent(buildGrabTipText(context, chatMessage));

        ChatManager.getInstance().addMessage(chatMessage, increaseMsgNum);

        // The refresh and the sound run only after addMessage has stored the message, and neither
        // runs when increaseMsgNum is false.
        if(increaseMsgNum){
            ChatRefreshHelper.refreshChat();

            ChatAudioController.playNewMessageSound();
        }
        return chatMessage;
    }

    public static void sendRedEnvelopeSessionMessage(Context context, SessionRedEnvelopePostMessage postMessage, boolean increaseMsgNum){
        SessionMessage sessionMessage = SessionMessage.newInstance(context, postMessage);
        ChatManager.getInstance().addMessage(sessionMessage, increaseMsgNum);

        if(increaseMsgNum){
            ChatRefreshHelper.refreshChat();

            ChatAudioController.playNewMessageSound();
        }
    }


    /**
     * Picks the two format arguments by checking who the current user is. The first argument
     * always describes mOperatorId and the second describes from. Either becomes the you string
     * when it is the current user, but when both are, the second becomes self. Other users' names
     * come from ContactNameHelper, looked up with their own domain and the discussion id as
     * receiver. For example, a message from someone else with the current user as operator gives
     * (you, sender's name).
     */
    private static String buildGrabTipText(Context context, ChatMessage chatMessage) {
        String name_who_give;
        String name_who_grab;
        if(User.isCurrentUser(context, chatMessage.from)){ //message from me
            if(User.isCurrentUser(context, chatMessage.mOperatorId)){ //operator is me too
                name_who_give = context.getString(R.string.you);

                name_who_grab = context.getString(R.string.self);

            }else{

                name_who_give = ContactNameHelper.getName(ContactNameBinder.newInstance().setUserId(chatMessage.mOperatorId)
                        .setDomainId(chatMessage.mOperatorDomain).setReceiverId(chatMessage.getDiscussionId()));

                name_who_grab = context.getString(R.string.you);
            }

        }else{ //=> message from others
            if(User.isCurrentUser(context, chatMessage.mOperatorId)) { //operated by me

                name_who_give = context.getString(R.string.you);

                name_who_grab = ContactNameHelper.getName(ContactNameBinder.newInstance().setUserId(chatMessage.from)
                        .setDomainId(chatMessage.mFromDomain).setReceiverId(chatMessage.getDiscussionId()));

            }else{ //operated by others

                name_who_give = ContactNameHelper.getName(ContactNameBinder.newInstance().setUserId(chatMessage.mOperatorId)
                        .setDomainId(chatMessage.mOperatorDomain).setReceiverId(chatMessage.getDiscussionId()));

                name_who_grab = ContactNameHelper.getName(ContactNameBinder.newInstance().setUserId(chatMessage.from)
                        .setDomainId(chatMessage.mFromDomain).setReceiverId(chatMessage.getDiscussionId()));

            }

        }

        return context.getString(R.string.red_envelope_had_been_grabbed_chat_tip, name_who_give, name_who_grab);
    }

}
