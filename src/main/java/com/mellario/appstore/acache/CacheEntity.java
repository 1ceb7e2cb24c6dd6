/*
 * Wraps one cached value with the bookkeeping BaseCache relies on: enterTime for age-based expiry,
 * usedCount and lastUsedTime updated on each hit, the isExpired and isForever flags, and optional
 * sdata bytes handed to the disk writer. Ordering and equality compare the wrapped data through
 * ObjectUtils.
 */
package com.mellario.appstore.acache;

import com.mellario.appstore.acache.utils.ObjectUtils;

import java.io.Serializable;

/**
 * 缓存实体类
 * 
 * @param <V>
 *            缓存值
 */
public class CacheEntity<V> implements Serializable,Comparable<CacheEntity<V>>{

    private static final long serialVersionUID = 1L;

    // 被缓存的时间
    public long enterTime;
    
    public long lastUsedTime;
    // 被使用的次数
    public long usedCount;
    // 被缓存的对象对象
    protected V data;

    // 是否过期
    public boolean isExpired;
    public boolean isForever;
    
    byte[] sdata;
    
    public CacheEntity() {
        enterTime = System.currentTimeMillis();
        lastUsedTime = enterTime;
        usedCount = 0;
        isExpired = false;
        isForever = false;
    }

    public CacheEntity(V value) {
        this();
        this.data = value;
    }

    /**
     * Returns the count from before the increment; synchronized on the entity so concurrent hits
     * are each counted.
     */
    public synchronized long incrementUsedCount(){
    	return usedCount++;
    }
    
    public V getData() {
        return data;
    }

    public void setData(V value) {
        this.data = value;
    }

    @Override
    public int compareTo(CacheEntity<V> o) {
    	// A null argument ranks below this entity.
    	if(o == null) return 1;    	
    	return ObjectUtils.compare(this.data, o.data);
    }
	
    /**
     * enterTime takes part in equality, so the same data stored at different times is unequal;
     * usedCount and lastUsedTime are ignored.
     */
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        CacheEntity<V> other = (CacheEntity<V>) obj;
        boolean equal = ObjectUtils.isEquals(data, other.data)
                && this.enterTime == other.enterTime
                && this.isExpired == other.isExpired
                && this.isForever == other.isForever;            
        
        return equal;
    }
}
