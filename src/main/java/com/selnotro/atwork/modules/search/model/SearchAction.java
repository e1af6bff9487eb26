package com.selnotro.atwork.modules.search.model;

/**
 * What a tapped search result does: open it, hand it back as a selection, or call it.
 */
public enum SearchAction {
    /**
     * Parcelled by name in NewSearchControlAction, so renaming a constant changes what gets
     * written.
     */
    DEFAULT, SELECT, VOIP
}
