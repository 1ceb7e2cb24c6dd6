/*
 * Resolves a resource id by name and type in the root context's package, returning 0 when the
 * resource is missing or the lookup throws.
 */
package com.mellario.gamecenter.service;

import com.mellario.gamecenter.baseapi.application.IGetContentResourse;
import com.mellario.plugin.api.util.PluginUtil;

public class ResourceIdProvider implements IGetContentResourse {

	@Override
	public int getResourceIdByName(String name, String type) {
		int id =0;
		try{
			id = PluginUtil.getRootContext().getResources().getIdentifier(name, type,PluginUtil.getRootContext().getPackageName());
		}catch (Exception e) {
		}
		return id;
	}

}
