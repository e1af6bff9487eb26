package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.model.Watermark;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps, in memory, the sources whose files are shown under a watermark.
 */
public class CacheManager2 {

    private static final CacheManager2 INSTANCE = new CacheManager2();

    private final Set<Watermark> mWatermarks = new HashSet<>();

    public static CacheManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasWatermark(Watermark watermark) {
        return mWatermarks.contains(watermark);
    }
}
