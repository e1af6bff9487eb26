package com.selnotro.atwork.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that one screen leaves for the next; a screen that starts anew clears them.
 */
public class TempCache {

    /**
     * One instance for the whole process, so values one screen leaves are there for the next.
     */
    private static final TempCache INSTANCE = new TempCache();

    private final Map<String, Object> mValues = new HashMap<>();

    public static TempCache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so a clear never runs alongside other calls that hold this lock.
     */
    public synchronized void clear() {
        mValues.clear();
    }
}
