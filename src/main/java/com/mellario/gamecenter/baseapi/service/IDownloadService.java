/*
 * Member-less subtype, so a registry lookup by this class finds the feature DownloadService relays
 * to.
 */
package com.mellario.gamecenter.baseapi.service;

public interface IDownloadService extends IBaseService{
	
}
