/*
 * Looks up a shared in-memory value by its string key.
 */
package com.mellario.moposns.api;

/**
 * 社区插件在内存中共享的数据
 */
public interface IGlobalShareData {

	Object getValueFromMemeory(String key);
}
