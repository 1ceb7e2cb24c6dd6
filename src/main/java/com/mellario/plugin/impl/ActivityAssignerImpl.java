/*
 * Maps fragment classes, keyed by canonical name, to the host activity class that displays them.
 * The activity type comes from the fragment's AssociatedActivity annotation or is passed in
 * directly. A null type or any unhandled type falls back to ShardActivity. SINGLETON takes the
 * next class from a fixed pool of numbered SingleInstanceActivity classes, loaded by name.
 * getAssociatedAcitivity only reads this map, so it returns null for a fragment that was never
 * assigned. The map is a plain HashMap with no locking.
 */
package com.mellario.plugin.impl;

import android.text.TextUtils;
import android.util.Log;

import com.mellario.plugin.api.IActivityAssigner;
import com.mellario.plugin.api.activity.LandscapeActivity;
import com.mellario.plugin.api.activity.OrientationUndefinedActivity;
import com.mellario.plugin.api.activity.PortraitActivity;
import com.mellario.plugin.api.activity.ShardActivity;
import com.mellario.plugin.api.activity.SingleTaskShardActivity;
import com.mellario.plugin.api.activity.SingleTopShardActivity;
import com.mellario.plugin.api.activity.TransparentActivity;
import com.mellario.plugin.api.fragment.annotation.ActivityType;
import com.mellario.plugin.api.fragment.annotation.AssociatedActivity;
import com.mellario.plugin.api.util.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *<p>功能描述  : 分配Activity的IMPL
 */
public class ActivityAssignerImpl implements IActivityAssigner {

	private final String TAG= ActivityAssignerImpl.class.getName();
	
	/**
	 * Only touched from assignSingletonActivity; it counts the SingleInstanceActivity slots
	 * already given out.
	 */
	private final AtomicInteger counter= new AtomicInteger(0);
	
	/**
	 * Assigning the same fragment again overwrites its entry. For SINGLETON, each reassignment
	 * also uses up another pool slot.
	 */
	private final Map<String,Class<?>> activityClzMap= new HashMap<String, Class<?>>();
	
	private void assignSingletonActivity(Class<?> fragmentClz) {
		// 最多可分配10个SingleInstanceActivity
		if (10 < counter.get()+1) {
			throw new RuntimeException("超过了最大可分配的SingleInstanceActivity数量");
		}
		try {
			// The suffix is the current counter value, so the first singleton fragment gets suffix
			// 0. The class is loaded through this class's own class loader.
			Class<?> activityClz = getClass().getClassLoader().loadClass(
					"com.mellario.plugin.api.activity.SingleInstanceActivity" + (counter.get()));
			activityClzMap.put(fragmentClz.getCanonicalName(), activityClz);
			Log.i(TAG, "Fragment "+ fragmentClz.getCanonicalName()+ " 绑定至"+activityClz.getCanonicalName());
			// Counter is incremented only after the class loads and the map entry is written, so a
			// failed load does not use up a slot.
			counter.incrementAndGet();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "为Fragment分配 SingleInstanceActivity失败");
			throw new RuntimeException("为Fragment分配 SingleInstanceActivity失败."+ e.getMessage());
		}
	}
	
	@Override
	public Class<?> getAssociatedAcitivity(String fragmentName) {
		if(TextUtils.isEmpty(fragmentName)){
			throw new IllegalArgumentException("fragmentName为空");
		}
		// The key has to be the canonical name used when assigning; an unknown name returns null.
		return activityClzMap.get(fragmentName);
	}
	
	@Override
	public void assignAcitivity(Class<?> fragmentClz) {
		
		if(fragmentClz==null){
			throw new IllegalArgumentException("参数fragmentClz为空");
		}
		AssociatedActivity annotation= fragmentClz.getAnnotation(AssociatedActivity.class);
		// With no annotation the type is null, and the fragment falls back to ShardActivity below.
		ActivityType type= annotation==null? null: annotation.type();
		assignAcitivity(type, fragmentClz);
	}

	
	@Override
	public void assignAcitivity(ActivityType type,Class<?> fragmentClz) {
		if(fragmentClz==null){
			throw new IllegalArgumentException("参数fragmentClz为空");
		}
		if(type != null){
			switch (type) {
				case SINGLETON:
					assignSingletonActivity(fragmentClz);
					break;
				case TRANSPARENT:
					activityClzMap.put(fragmentClz.getCanonicalName(), TransparentActivity.class);
					break;
				case SINGLETOP:
					activityClzMap.put(fragmentClz.getCanonicalName(), SingleTopShardActivity.class);
					break;
				case SINGLETASK:
					activityClzMap.put(fragmentClz.getCanonicalName(), SingleTaskShardActivity.class);
					break;
				case ORIENTATION_PORTRAIT:
					activityClzMap.put(fragmentClz.getCanonicalName(), PortraitActivity.class);
					break;
				case ORIENTATION_LANDSCAPE:
					activityClzMap.put(fragmentClz.getCanonicalName(), LandscapeActivity.class);
					break;
				case ORIENTATION_UNDEFINED:
					activityClzMap.put(fragmentClz.getCanonicalName(), OrientationUndefinedActivity.class);
					break;
				// Any ActivityType constant not matched above gets the shared default activity.
				default:
					activityClzMap.put(fragmentClz.getCanonicalName(), ShardActivity.class);
					break;
			}
		}else{
			activityClzMap.put(fragmentClz.getCanonicalName(), ShardActivity.class);
		}
		if(Constants.DEBUG){
			Log.i(TAG, String.format("%s 关联的activity为%s",fragmentClz.getCanonicalName(),activityClzMap.get(fragmentClz.getCanonicalName())));
		}
	}
	
}
