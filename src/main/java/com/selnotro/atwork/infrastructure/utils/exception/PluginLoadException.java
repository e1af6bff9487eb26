package com.selnotro.atwork.infrastructure.utils.exception;

/**
 * A plugin's class could not be loaded, or no loaded plugin offers the interface asked for.
 */
public class PluginLoadException extends Exception {

    /**
     * Keeps the underlying failure as the cause, for its stack trace.
     */
    public PluginLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
