/*
 * Starts an Activity that hosts a named fragment. The Activity class comes from the registered
 * IActivityAssigner feature, with ShardActivity as the fallback.
 */
package com.mellario.plugin.api.fragment;

import android.app.Activity;
import android.content.Intent;

import com.mellario.plugin.api.IActivityAssigner;
import com.mellario.plugin.api.activity.ShardActivity;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

/**
 * Fragment工具
 */
public class FGUtil {

	/**
	 * 启动承载fragmentName的Activity
	 */
	public static void launchActivity(Activity activity, Intent intent, String fragmentName) {
		// FeatureRegistryHolder must already hold a registry, because queryFeature is called on it
		// directly; only the assigner itself may be absent.
		IActivityAssigner assigner = FeatureRegistryHolder.getFeatureRegisry().queryFeature(
				IActivityAssigner.class);
		Class<?> activityClz = assigner == null ? null : assigner.getAssociatedAcitivity(fragmentName);
		// A missing assigner, or one with no mapping for this fragment name, sends the intent to
		// ShardActivity.
		intent.setClass(activity, activityClz == null ? ShardActivity.class : activityClz);
		// The hosting Activity finds which fragment to show under the "_fragment_" extra.
		intent.putExtra("_fragment_", fragmentName);
		activity.startActivity(intent);
	}
}
