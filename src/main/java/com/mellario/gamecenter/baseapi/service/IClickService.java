/*
 * Member-less subtype, so a registry lookup by this class finds the feature ClickService relays
 * to.
 */
package com.mellario.gamecenter.baseapi.service;

public interface IClickService extends IBaseService{
	
}
