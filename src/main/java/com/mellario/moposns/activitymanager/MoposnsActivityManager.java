/*
 * Process-wide registry of the app's activities, and the bridge from their lifecycle to the
 * background notification. Each activity is kept in two places: an ordered queue whose last entry
 * is the top, and a name map. The finish and remove methods clear both stores. pauseActivity,
 * resumeActivity and destoryActivity drive BackRunNotification, and a return from the background
 * is logged as a data point. init must run before any lifecycle call, because backRunNotify and
 * _dataPointManager are created only there.
 */
package com.mellario.moposns.activitymanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.mellario.moposns.activitymanager.datapoint.manager.DataPointManager;
import com.mellario.moposns.api.IDataPointSupport;
import com.mellario.moposns.api.IGlobalShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @comment Moposns activity管理类.
 * 
 */
public class MoposnsActivityManager {

	/** 单列模式 */
	private static MoposnsActivityManager instance = null;
	/** Activity存放栈空间 */
	private final MoposnsActivityQueue _activityQueue = new MoposnsActivityQueue();
	/** Activity Name映射 */
	private final MoposnsActivityData _activityDataMap = new MoposnsActivityData();
	/**
	 * Set on every add and cleared on every resume; while set, pauseActivity ignores the pause.
	 */
	private boolean isCreatePause = true;
	private DataPointManager _dataPointManager;
	/**
	 * The last activity paused while the background notification was shown. resumeActivity
	 * compares against it.
	 */
	private Activity _pausedActivity;
	
	/**
	 * Only stored and returned here, for other code to read.
	 */
	private OnCreateCallback onCreateCallback = null;
	private boolean isInited = false;

	private BackRunNotification backRunNotify;

	private MoposnsActivityManager() {
	}

	/**
	 * Creates the single instance lazily, with the class lock guarding the first creation.
	 */
	public static MoposnsActivityManager getInstance() {
		if (null == instance) {
			synchronized (MoposnsActivityManager.class) {
				if (null == instance) {
					instance = new MoposnsActivityManager();
				}
			}
		}
		return instance;
	}

	public MoposnsActivityManager init(
			Context context,
			Bitmap bitmap,
			IDataPointSupport dataPointSupport, IGlobalShareData globalShareDatas
			)
	{
		// Only the first call builds the helpers; later calls ignore their arguments and just
		// return this.
		if(!isInited)
		{
			isInited = true;
			backRunNotify = new BackRunNotification(context,bitmap);
			_dataPointManager = new DataPointManager(dataPointSupport, globalShareDatas);
		}
		
		return this;
	}

	public boolean isInited() {
		return isInited;
	}
	
	private void removeActivityFromMapByActivity(Activity activity) {
		_activityDataMap.removeVol(activity);
	}
	
	/**
	 * 关闭Activity
	 * 
	 * @param finishActivity
	 *            需要关闭的Activity
	 */
	public void finish(Activity finishActivity) {
		try {
			if (null != finishActivity) {
				// Removes the activity from both stores before finishing it, so getTopActivity no
				// longer returns it.
				_activityQueue.removeActivityFromeQueue(finishActivity);
				removeActivityFromMapByActivity(finishActivity);
				finishActivity.finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭Activity名的Activity
	 * 
	 * @param activityName
	 *            activity名的名字
	 */
	public void finish(String activityName) {
		// Only this name's entry is removed; any other names mapped to the same activity stay in
		// the map.
		final Activity activity = _activityDataMap.get(activityName);
		if (null != activity) {
			try {
				_activityQueue.removeActivityFromeQueue(activity);
				_activityDataMap.remove(activityName);
				activity.finish();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取栈上的activity.
	 * 
	 * @return Activity
	 */
	public Activity getTopActivity() {
		return _activityQueue.getTopActivity();
	}

	/**
     * 获取栈上Top下面的activity.
     * 
     * @return Activity
     */
    public Activity getSecondTopActivity() {
        return _activityQueue.getSecondTopActivity();
    }
	/**
	 * 移除Activity，仅移除在队列的Activity
	 * 
	 * @param finishActivity
	 */
	public void removeActivity(Activity finishActivity) {
		if (null != finishActivity) {
			_activityQueue.removeActivityFromeQueue(finishActivity);
			removeActivityFromMapByActivity(finishActivity);
		}
	}

	/**
	 * 将Activiy名与对象Activiy进行关联
	 * 
	 * @param activityName
	 *            Activity名
	 * @param activity
	 */
	public void addActivityAndNameToManager(String activityName, Activity activity) {
		_activityDataMap.put(activityName, activity);
		_activityQueue.addActivityToQueue(activity);

		isCreatePause = true;
	}
	
	/**
	 * 关闭所有Activiy
	 */
	public void finishAll() {
		try {
			// finish mutates the queue's live list, so the loop runs over a copy to avoid a
			// ConcurrentModificationException.
			final List<Activity> activities = _activityQueue.getActivityList();
			final List<Activity> activitiesCopy = new ArrayList<Activity>();
			activitiesCopy.addAll(activities);
			for (Activity a : activitiesCopy) {
				finish(a);
			}
			activitiesCopy.clear();
		} catch (Exception e) {
		}
	}

	public ArrayList<Activity> getActivityList() {
		// Returns a copy so callers cannot change the queue's order.
		return new ArrayList<Activity>(_activityQueue.getActivityList());
	}

	public void pauseActivity(Activity activity) {
		if (null != activity) {
			// Skips the pause that follows an add, until a resume clears the flag.
			if (isCreatePause) {
			} else {
				_pausedActivity = activity;
				backRunNotify.entryBackground(activity);
			}
		}
	}

	public void resumeActivity(Activity activity) {
		// Logs only when the resumed activity equals the one recorded by the last background
		// pause.
		if(null != _pausedActivity && _pausedActivity.equals(activity))
		{
			// action type 5 (return from background), style 2
			_dataPointManager.addClientOperationPoint(5, 2, null, null);
		}
		isCreatePause = false;
		// Runs on every resume, unbinding and cancelling notification 1002 even when nothing was
		// shown.
		backRunNotify.backFroground();
	}

	public void destoryActivity(Activity activity) {
		destoryActivity();
	}

	/**
	 * Destroy takes the notification down the same way a resume does.
	 */
	public void destoryActivity() {
		backRunNotify.backFroground();
	}

	public OnCreateCallback getOnCreateCallback() {
		return onCreateCallback;
	}

	public void setOnCreateCallback(OnCreateCallback onCreateCallback) {
		this.onCreateCallback = onCreateCallback;
	}

}
