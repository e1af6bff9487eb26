package com.selnotro.atwork.infrastructure.model.app;

/**
 * One of the app's own screens (VoIP meetings, bing, dropbox), named by mEntry.
 */
public class SystemApp extends App {

    @Override
    public String getType() {
        return TYPE_SYSTEM;
    }
}
