/*
 * One shared LRU cache of bitmaps keyed by string. Entries are weighed in bytes, and the least
 * recently used are dropped once the total passes the limit.
 */
package com.selnotro.atwork.infrastructure.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory, up to an eighth of the heap.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    private static final MemoryCache INSTANCE = new MemoryCache();

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    private MemoryCache() {
        // Example: a 256 MiB heap limit gives a 32 MiB cache.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public void clear() {
        evictAll();
    }
}
