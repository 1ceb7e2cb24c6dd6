/*
 * Holds a list of bean definitions; toString prints one line per bean with its id and class.
 */
package com.mellario.appstore.sdi;

import java.util.List;

/**
 * bean定义容器
 */
public abstract class BeanContext {

	private List<Bean> beans;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for(Bean bean:this.beans){
			builder.append("--bean definition,id:" + bean.getId() + ",class:" + bean.getClazz() + "\n");
		}
		return builder.toString();
	}

}
