/*
 * Models a service app's template message: a title, content, buttons and events, read with Gson
 * from the "template" key of the body. Each button names an event by its eventId, and the matching
 * event has that id. Search and the session list both read only the title.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateButton;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.template.TemplateButtonEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A service app's template message: a title, a text and up to three buttons, each acting by its
 * event.
 */
public class TemplateMessage extends ChatPostMessage {

    public static final String BODY_TEMPLATE = "template";

    /**
     * Starts as an empty Template, so title stays null until it is set or parsed, and both getters
     * then return null.
     */
    @SerializedName("template")
    public Template template = new Template();

    public static class Template implements Serializable {

        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        /**
         * Each button's eventId points to the entry in events that has the same id.
         */
        @SerializedName("buttons")
        public List<TemplateButton> buttons = new ArrayList<>();

        @SerializedName("events")
        public List<TemplateButtonEvent> events = new ArrayList<>();
    }

    /**
     * Search matches only the title, not the content or the button labels.
     */
    @Override
    public String getSearchableContent() {
        return template.title;
    }

    @Override
    public String getSessionShowText() {
        return template.title;
    }
}
