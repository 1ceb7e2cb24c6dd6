/*
 * Orders entries by enterTime, so the oldest sorts first and is evicted first.
 */
package com.mellario.appstore.acache;

/**
 * 先进先出: 最早放入的先被淘汰
 */
public class CachePloyFIFO<V> implements CachePloy<V> {

    @Override
    public int compare(CacheEntity<V> a, CacheEntity<V> b) {
        return a.enterTime < b.enterTime ? -1 : (a.enterTime == b.enterTime ? 0 : 1);
    }
}
