/*
 * Ordered list of live activities, used as a stack whose last element is the top. Adding an
 * activity that is already present moves it to the top instead of duplicating it. The list is not
 * synchronized, and getActivityList exposes it directly.
 */
package com.mellario.moposns.activitymanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @comment 队列操作Activity
 */
public class MoposnsActivityQueue {

	private final List<Activity> _activityList;

	public MoposnsActivityQueue() {
		_activityList = new ArrayList<Activity>();
	}

	/**
	 * 添加至顶部
	 * @param activity
	 */
	public void addActivityToQueue(Activity activity) {
		// Example: with [A, B, C], adding A removes it first and then appends it, giving [B, C,
		// A].
		_activityList.remove(activity);
		_activityList.add(_activityList.size(), activity);
	}

	/**
	 * 将Activity从队列里移除
	 * 
	 * @param activity
	 */
	public void removeActivityFromeQueue(Activity activity) {
		_activityList.remove(activity);
	}

	/**
	 * 获取顶的Activity
	 * 
	 * @return null为不存在
	 */
	public Activity getTopActivity() {
		return _activityList.isEmpty() ? null : _activityList.get(_activityList.size() - 1);
	}

    /**
     * 获取顶下面的Activity
     * 
     * @return null为不存在
     */
    public Activity getSecondTopActivity() {
        
        // Needs at least two entries: with [A, B] it returns A, with [A] it returns null.
        return _activityList.size() > 1 ? _activityList.get(_activityList.size() - 2) : null;
    }

	/**
	 * 返回Activity列表
	 * 
	 * @return
	 */
	public List<Activity> getActivityList() {
		// This is the live list, so changes by the caller change the queue itself.
		return _activityList;
	}

}
