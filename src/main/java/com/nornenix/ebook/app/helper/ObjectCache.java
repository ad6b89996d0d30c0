/*
 * A process-wide key-to-object store behind a lazily created singleton. The map is created by the
 * private constructor, so every call must go through getInstance.
 */
package com.nornenix.ebook.app.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存
 */
public class ObjectCache {
    private static ObjectCache instance;
    // 缓存对象
    private static Map<String, Object> cache = null;

    private ObjectCache() {
        cache = new HashMap<>();
    }

    public static ObjectCache getInstance() {
        if (instance == null) {
            synchronized (ObjectCache.class) {
                if (instance == null) {
                    instance = new ObjectCache();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public Object get(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return cache.containsKey(key) ? cache.get(key) : null;
    }

    public void remove(String key) {
        if (cache.containsKey(key)) {
            cache.remove(key);
        }
    }
}
