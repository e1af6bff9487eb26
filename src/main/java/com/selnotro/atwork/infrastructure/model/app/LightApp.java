package com.selnotro.atwork.infrastructure.model.app;

/**
 * A web page opened in the app's web view (its mEntry is the address).
 */
public class LightApp extends App {

    @Override
    public String getType() {
        return TYPE_LIGHT;
    }
}
