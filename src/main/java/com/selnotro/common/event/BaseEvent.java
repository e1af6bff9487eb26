package com.selnotro.common.event;

/**
 * An app-wide event that screens redraw for, such as a change of the theme.
 */
public class BaseEvent {

    /**
     * The only data the event carries; it is set once and never changes.
     */
    public final String action;

    public BaseEvent(String action) {
        this.action = action;
    }
}
