/*
 * Member-less subtype, so a registry lookup by this class finds the feature DialogService relays
 * to.
 */
package com.mellario.gamecenter.baseapi.service;

public interface IDialogService extends IBaseService{
	
}
