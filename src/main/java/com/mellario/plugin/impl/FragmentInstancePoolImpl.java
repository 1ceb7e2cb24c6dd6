/*
 * Keeps one factory per fragment name and asks it for a fragment on every lookup. Whether an
 * instance is reused or newly built is left to the factory's getOrCreateFragment. A name with no
 * factory returns null.
 */
package com.mellario.plugin.impl;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.mellario.plugin.api.IFragmentInstancePool;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 功能描述 : Fragment实例管理池
 */
public class FragmentInstancePoolImpl implements IFragmentInstancePool {

	public final Map<String, IFragmentFactory> factoryMap= new HashMap<String, IFragmentInstancePool.IFragmentFactory>();
	
	@Override
	public Fragment getFragment(String fragmentName) {
		return factoryMap.get(fragmentName)!=null? factoryMap.get(fragmentName).getOrCreateFragment():null;
	}

	@Override
	public void addFragmentFactory(String fragmentName, IFragmentFactory fragmentFactory) {
		if (TextUtils.isEmpty(fragmentName)) {
			throw new IllegalArgumentException("fragmentName为空");
		}
		if (fragmentFactory == null) {
			throw new IllegalArgumentException("FragmentFactory为空");
		}
		// A later factory under the same name replaces the earlier one.
		factoryMap.put(fragmentName, fragmentFactory);
	}

}
