/*
 * Keeps instances by name in a concurrent map with soft values, so the garbage collector may clear
 * them under memory pressure.
 */
package com.mellario.appstore.sdi;

import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

/**
 * 实例生命周期管理<br>
 * 有软引用管理功能
 *
 */
class BeanLifeCycle {
	private ConcurrentMap<String,Object> instances = null;
	
	public BeanLifeCycle(){
		instances = new MapMaker().softValues().makeMap(); 
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("");
		// Lists only the keys present when the loop runs.
		for(String key:instances.keySet()){
			builder.append("已存在实例:" + key).append("\n");
		}
		return builder.toString();
	}
}
