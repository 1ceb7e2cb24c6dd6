/*
 * Stores fragment factories by name and produces a Fragment for a name through them.
 */
package com.mellario.plugin.api;

import android.support.v4.app.Fragment;

/**
 * 插件注册的Fragment工厂
 */
public interface IFragmentInstancePool {

	Fragment getFragment(String fragmentName);

	void addFragmentFactory(String fragmentName, IFragmentFactory fragmentFactory);

	interface IFragmentFactory {
		Fragment getOrCreateFragment();
	}
}
