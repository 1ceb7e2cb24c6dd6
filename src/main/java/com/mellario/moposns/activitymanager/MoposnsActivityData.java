/*
 * Thread-safe map from activity names to activity objects, used so an activity can be found or
 * removed by name. One activity may be stored under several names, and removeVol drops all of them
 * at once.
 */
package com.mellario.moposns.activitymanager;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 
 * @comment 存储Activity和name的数据信息.
 */
public class MoposnsActivityData {

	private final ConcurrentMap<String, Activity> _nameActivity;

	public MoposnsActivityData() {
		_nameActivity = new ConcurrentHashMap<String, Activity>();
	}

	public Activity get(String activityName) {
		// ConcurrentHashMap throws on null keys, so a null name is answered with null here
		// instead.
		return null == activityName ? null : _nameActivity.get(activityName);
	}

	public Activity remove(String activityName) {
		return null == activityName ? null : _nameActivity.remove(activityName);
	}

	/**
	 * 移除字值
	 * @param activity
	 */
	public void removeVol(Activity activity) {
		// ConcurrentHashMap iterators allow removal while looping, so each name mapped to the
		// activity is dropped in one pass.
		for (Map.Entry<String, Activity> entry : _nameActivity.entrySet()) {
			final String name = entry.getKey();
			final Activity mapped = get(name);
			if (mapped.equals(activity)) {
				remove(name);
			}
		}

	}

	public boolean put(String activityName, Activity activity) {
		boolean isSuccess = false;
		if (null != _nameActivity) {
			// A null name or activity makes ConcurrentHashMap throw. Otherwise true is returned,
			// since the field is always set in the constructor.
			_nameActivity.put(activityName, activity);
			isSuccess = true;
		}
		return isSuccess;
	}
}
