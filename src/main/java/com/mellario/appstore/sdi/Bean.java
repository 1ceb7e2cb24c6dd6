/*
 * Holds one bean definition: id, class name, init method name, a lazy-init flag and a property
 * list, all read and set through plain accessors. lazyInit starts true and properties starts as an
 * empty ArrayList. getProperties returns that list itself, so callers can add to it in place.
 */
package com.mellario.appstore.sdi;

import java.util.ArrayList;
import java.util.List;

/**
 * bean定义对象
 */
class Bean {

	private String id = null;

	private String clazz = null;

	private String initMethod = null;

	private boolean lazyInit = true;

	private List<Property> properties = new ArrayList<Property>();

	public Bean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}
	public String getInitMethod() {
		return initMethod;
	}

	public void setInitMethod(String initMethod) {
		this.initMethod = initMethod;
	}

	public boolean isLazyInit() {
		return lazyInit;
	}
	public void setLazyInit(boolean lazyInit) {
		this.lazyInit = lazyInit;
	}
}
