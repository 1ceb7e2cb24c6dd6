/*
 * Holds one property of a bean definition: its name, its value object and the refBean flag, all
 * read and set through plain accessors.
 */
package com.mellario.appstore.sdi;

class Property {
	
	private String name = null;
	
	private Object obj = null;
	
	private boolean refBean = false; //是否引用其他bean，默认为false，即直接赋值
	
	public Property() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public boolean isRefBean() {
		return refBean;
	}

	public void setRefBean(boolean refBean) {
		this.refBean = refBean;
	}
}
