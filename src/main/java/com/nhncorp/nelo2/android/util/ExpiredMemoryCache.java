package com.nhncorp.nelo2.android.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A small in-memory cache whose entries expire after a fixed time.
 */
public class ExpiredMemoryCache<K, V> {

    private final long expireMillis;
    private final long maxSize;
    private final ConcurrentHashMap<K, Entry<V>> map = new ConcurrentHashMap<K, Entry<V>>();

    /**
     * @param expireMillis how long an entry stays, in ms
     * @param maxSize      the number of entries above which the cache is emptied
     */
    public ExpiredMemoryCache(long expireMillis, long maxSize) {
        this.expireMillis = expireMillis;
        this.maxSize = maxSize;
    }

    /**
     * The value, or null when there is none or it has expired.
     */
    public V get(K key) {
        Entry<V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        // An entry read at exactly expiresAt already counts as expired. Expired entries are
        // removed only when read, and unread ones stay until the next clear.
        if (System.currentTimeMillis() >= entry.expiresAt) {
            map.remove(key);
            return null;
        }
        return entry.value;
    }

    public void put(K key, V value) {
        // When full, every entry is dropped at once, not just the oldest. With maxSize 100, the
        // 101st put leaves one entry.
        if (map.size() >= maxSize) {
            map.clear();
        }
        // For example, expireMillis 60000 makes the entry expire one minute after this put.
        map.put(key, new Entry<V>(value, System.currentTimeMillis() + expireMillis));
    }

    private static class Entry<V> {
        final V value;
        final long expiresAt;

        Entry(V value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
