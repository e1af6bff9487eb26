package com.selnotro.atwork.modules.search.model;

/**
 * What a search looks through.
 */
public enum SearchType {
    /**
     * Parcelled by name in NewSearchControlAction, so renaming a constant changes what gets
     * written.
     */
    SEARCH_USER, SEARCH_DISCUSSION, SEARCH_DEVICE, SEARCH_ALL, SEARCH_APP, SEARCH_MESSAGES, SEARCH_BING
}
