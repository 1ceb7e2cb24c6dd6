/*
 * Ordering of cache entries used to choose which entry is evicted.
 */
package com.mellario.appstore.acache;

import java.io.Serializable;

/**
 * 缓存满时的淘汰策略: 比较结果最小的先被淘汰
 */
public interface CachePloy<V> extends Serializable {

    int compare(CacheEntity<V> a, CacheEntity<V> b);
}
