package com.selnotro.atwork.modules.chat.util;

import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.modules.chat.service.SessionManager;

/**
 * What a chat session allows.
 */
public class ChatSessionHelper {

    public static final ChatSessionHelper INSTANCE = new ChatSessionHelper();

    /** Whether a file of the session may be saved into the dropbox: the app allows it and the session is known. */
    public boolean isDropboxSaveAllowed(String sessionId) {
        // The config is checked first. A null id, or a session not loaded into SessionManager,
        // gives false.
        return AppConfig.enableSaveToDropbox && sessionId != null && SessionManager.getSession(sessionId) != null;
    }
}
