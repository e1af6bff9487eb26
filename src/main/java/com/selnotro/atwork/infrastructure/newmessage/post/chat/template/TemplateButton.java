package com.selnotro.atwork.infrastructure.newmessage.post.chat.template;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A button of a template message: its label and the id of the event it fires.
 */
public class TemplateButton implements Serializable {

    @SerializedName("name")
    public String name;

    /**
     * Matches the id of one event in the template's events list.
     */
    @SerializedName("event_id")
    public String eventId;
}
