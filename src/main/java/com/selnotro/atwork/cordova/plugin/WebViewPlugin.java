package com.selnotro.atwork.cordova.plugin;

/**
 * The web view's page plugins; here the callback type through which a page's plugin action is
 * opened and closed.
 */
public class WebViewPlugin {

    /** What the page's plugin gets back when its action ends. */
    public interface PluginCallback {
    }
}
