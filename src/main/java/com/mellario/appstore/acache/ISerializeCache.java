/*
 * Saves a cache to a file path, restores it, and frees it.
 */
package com.mellario.appstore.acache;

/**
 * 可序列化到文件的缓存
 */
public interface ISerializeCache {

    boolean deserializationCache(String path);

    void serializationCache(String path);

    void recycle();
}
