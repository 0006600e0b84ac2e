/*
 * Process-wide LRU cache of bitmaps keyed by file path, created lazily under a lock. Its budget is
 * an eighth of the maximum heap in bytes; each entry weighs its pixel bytes, so the least recently
 * used bitmaps are evicted when the total exceeds it.
 */
package com.hyphenate.easeui.model;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 缩略图内存缓存, keyed by file path, sized to an eighth of the VM's memory.
 */
public class EaseImageCache {
    private static EaseImageCache imageCache;

    private final LruCache<String, Bitmap> cache;

    private EaseImageCache() {
        int size = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static synchronized EaseImageCache getInstance() {
        if (imageCache == null) {
            imageCache = new EaseImageCache();
        }
        return imageCache;
    }

    public Bitmap get(String key) {
        // LruCache rejects null keys, so null is answered here.
        return key == null ? null : cache.get(key);
    }

    public Bitmap put(String key, Bitmap bitmap) {
        return cache.put(key, bitmap);
    }
}
