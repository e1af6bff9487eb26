package com.selnotro.atwork.modules.bing.model;

/**
 * How a list of a bing's receivers opens: to show them, or to pick whom to mention.
 */
public enum BingDisplayMode {
    /**
     * The receivers are only shown; none can be picked.
     */
    SHOW,
    SELECT
}
