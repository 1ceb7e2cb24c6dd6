/*
 * Member-less subtype, so a registry lookup by this class finds the feature
 * ClickPushDownLoadedService relays to.
 */
package com.mellario.gamecenter.baseapi.service;

public interface IClickPushDownLoadedService extends IBaseService{
	
}
