/*
 * Assigns fragment classes to host activities, optionally by ActivityType, and looks the host up
 * by fragment name.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.fragment.annotation.ActivityType;

/**
 * 为Fragment分配承载它的Activity
 */
public interface IActivityAssigner {

	Class<?> getAssociatedAcitivity(String fragmentName);

	void assignAcitivity(Class<?> fragmentClz);

	void assignAcitivity(ActivityType type, Class<?> fragmentClz);
}
