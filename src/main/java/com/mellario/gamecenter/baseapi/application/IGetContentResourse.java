/*
 * Contract that maps a resource name and type to its integer resource id.
 */
package com.mellario.gamecenter.baseapi.application;

public interface IGetContentResourse {
	/**
	   *根据名称和类型获得资源Id
	   *
	   */
	public int getResourceIdByName(String name,String type);	  
	  
}
