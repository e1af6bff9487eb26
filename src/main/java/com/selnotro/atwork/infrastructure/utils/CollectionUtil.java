package com.selnotro.atwork.infrastructure.utils;

import java.util.Collection;

/**
 * Checks on collections that may be null.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
