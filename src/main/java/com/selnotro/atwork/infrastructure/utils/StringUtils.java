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

    /**
     * The text as is while it is at most maxLength long; else its first head and last tail
     * characters around "...". The two other lengths are the same cut for narrow places; here
     * the first pair is used.
     */
    public static String ellipsize(String s, int maxLength, int head, int tail, int unused) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        // head and tail must each be at most the text's length, or substring throws: "abcdefghij"
        // with 6, 2, 1 gives "ab...j".
        return s.substring(0, head) + "..." + s.substring(s.length() - tail);
    }
}
