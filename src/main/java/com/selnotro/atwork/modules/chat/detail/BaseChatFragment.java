package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.audio.ChatRefreshHelper;
import com.selnotro.atwork.support.BaseFragment;

/**
 * Base of the chat screens: when a voice message starts playing or is stopped, the open chat
 * draws its rows again, so a voice row shows whether it plays.
 */
public abstract class BaseChatFragment extends BaseFragment {

    /** A voice message started playing. */
    public static void onVoiceStart() {
        // A broadcast, so every open chat redraws, not only the one that started the voice.
        ChatRefreshHelper.refreshChat();
    }

    /** The voice message was stopped before its end. */
    public static void onVoiceEnd() {
        // The row must drop its playing look, so the chat redraws as on start.
        ChatRefreshHelper.refreshChat();
    }
}
