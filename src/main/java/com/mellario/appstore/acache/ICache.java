/*
 * Declares a keyed cache of CacheEntity wrappers: memory-only or parameterised lookups, puts of
 * values, serialized data or ready entries, expiry checks, removal, and views of keys, entries and
 * values.
 */
package com.mellario.appstore.acache;

import java.util.Collection;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 缓存
 *
 * @param <K> 键
 * @param <V> 缓存值
 */
public interface ICache<K, V> {

    int getSize();

    CacheEntity<V> get4Memory(K key);

    CacheEntity<V> get(K key);

    CacheEntity<V> get(K key, Object... params);

    CacheEntity<V> put(K key, V value, byte[] sdata);

    CacheEntity<V> put(K key, V value);

    void putGhost(K key, V value);

    CacheEntity<V> put(K key, CacheEntity<V> value);

    CacheEntity<V> putm(K key, V value);

    void putAll(ICache<K, V> ec);

    boolean containsKey(K key);

    boolean isExpired(K key);

    CacheEntity<V> remove(K key);

    void clear();

    Set<K> keySet();

    Set<Entry<K, CacheEntity<V>>> entrySet();

    void destroy();

    Collection<CacheEntity<V>> values();
}
