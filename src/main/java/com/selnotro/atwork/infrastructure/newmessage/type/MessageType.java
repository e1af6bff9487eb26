package com.selnotro.atwork.infrastructure.newmessage.type;

/**
 * The kind of a chat message as the chat shows it: a share is a card (a user's business card or
 * an invitation into an organisation); an event is what a service app's menu sends to the app.
 */
public enum MessageType {
    /**
     * create and newInstance take a MessageType but do not keep it.
     */
    Share,
    Event,
    Text,
    Image,
    Voice,
    File
}
