package com.selnotro.atwork.infrastructure.utils;

/**
 * String checks shared across the app.
 */
public class StringUtils {

    /**
     * True for null or "" only; a string of spaces is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
