package com.selnotro.atwork.infrastructure.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Checks on collections that may be null.
 */
public class CollectionUtil {

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The items as a new ArrayList. */
    @SafeVarargs
    public static <T> ArrayList<T> asList(T... items) {
        // Wrapped in a new ArrayList so the result can grow; the Arrays.asList view alone is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(items));
    }
}
