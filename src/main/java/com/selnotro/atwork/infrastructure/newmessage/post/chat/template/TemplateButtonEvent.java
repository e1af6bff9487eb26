package com.selnotro.atwork.infrastructure.newmessage.post.chat.template;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;

import java.io.Serializable;

/**
 * What a template button does, as a service menu entry does: Click sends the value to the app as
 * an event, VIEW opens the value as a page.
 */
public class TemplateButtonEvent implements Serializable {

    @SerializedName("id")
    public String id;

    /**
     * Gson maps the JSON string onto the enum. A name it does not know leaves null here.
     */
    @SerializedName("type")
    public ServiceApp.ServiceMenuAction type;

    @SerializedName("value")
    public String value;
}
