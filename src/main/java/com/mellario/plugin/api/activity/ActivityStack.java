/*
 * Process-wide singleton that keeps activities on a Stack in push order. It also holds six
 * activities outside the stack: one logo slot and five shortcut slots. Callers push, remove or
 * finish stacked activities, and lookups work on the top element or on copies. finishAll finishes
 * everything: it pops and finishes each stacked activity, then the logo and shortcut slots, and
 * then clears the stack. Stack extends Vector, so each single call on it is synchronized.
 */
package com.mellario.plugin.api.activity;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 用来管理内存中所有的Activity
 * 
 *
 */
public class ActivityStack {
    private static final String TAG = ActivityStack.class.getName();

    /**
     * Created on the first call to getActivityStack and shared by the whole process from then on.
     */
    private static ActivityStack stack;
    
    private Stack<Activity> activities;
    
    private Activity logoActivity;
    
    /**
     * The five shortcut slots are set independently, and finishShortcutAtiivity finishes and
     * clears only the ones that are set.
     */
    private Activity shortcutActivity;

    private Activity shortcutActivity1;

    private Activity shortcutActivity2;

    private Activity shortcutActivity3;

    private Activity shortcutActivity4;

    private ActivityStack() {
        activities = new Stack<Activity>();
    }
    

    /**
	 * @return the shortcutActivity1
	 */
	public Activity getShortcutActivity1() {
		return shortcutActivity1;
	}

	/**
	 * @param shortcutActivity1 the shortcutActivity1 to set
	 */
	public void setShortcutActivity1(Activity shortcutActivity1) {
		this.shortcutActivity1 = shortcutActivity1;
	}

	/**
	 * @return the shortcutActivity2
	 */
	public Activity getShortcutActivity2() {
		return shortcutActivity2;
	}

	/**
	 * @param shortcutActivity2 the shortcutActivity2 to set
	 */
	public void setShortcutActivity2(Activity shortcutActivity2) {
		this.shortcutActivity2 = shortcutActivity2;
	}

	/**
	 * @return the shortcutActivity3
	 */
	public Activity getShortcutActivity3() {
		return shortcutActivity3;
	}

	/**
	 * @param shortcutActivity3 the shortcutActivity3 to set
	 */
	public void setShortcutActivity3(Activity shortcutActivity3) {
		this.shortcutActivity3 = shortcutActivity3;
	}

	/**
	 * @return the shortcutActivity4
	 */
	public Activity getShortcutActivity4() {
		return shortcutActivity4;
	}

	/**
	 * @param shortcutActivity4 the shortcutActivity4 to set
	 */
	public void setShortcutActivity4(Activity shortcutActivity4) {
		this.shortcutActivity4 = shortcutActivity4;
	}

	/**
	 * @return the shortcutActivity
	 */
	public Activity getShortcutActivity() {
		return shortcutActivity;
	}

	/**
	 * @param shortcutActivity the shortcutActivity to set
	 */
	public void setShortcutActivity(Activity shortcutActivity) {
		this.shortcutActivity = shortcutActivity;
	}

	/**
     * @return the logoActivity
     */
    public Activity getLogoActivity() {
        return logoActivity;
    }

    /**
     * @param logoActivity the logoActivity to set
     */
    public void setLogoActivity(Activity logoActivity) {
        this.logoActivity = logoActivity;
    }

    // 逐步的迭代
    public Activity getActivityByFragment(String classpath){
		// Iterates over a snapshot so that pushes or removals during the scan cannot disturb it.
		// The order runs from the bottom of the stack up, so the earliest-pushed ShardActivity
		// whose fragment's canonical class name equals classpath is returned.
		List<Activity> copy = new ArrayList<Activity>();
		copy.addAll(activities);
		Iterator<Activity> it = copy.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if(activity instanceof ShardActivity){
				if(((ShardActivity)activity).getFragment().getClass().getCanonicalName().equals(classpath)){
					return activity;
				}
			}
		}
		return null;
    }
    
    
    
    public Activity peek(){
    	// Returns null on an empty stack instead of letting Stack throw EmptyStackException.
    	return activities.isEmpty()?null:activities.peek();
    }

    public static ActivityStack getActivityStack() {
        // The activity stack is created on the first call. The second null check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (stack == null) {
            synchronized (ActivityStack.class) {
                if (stack == null){
                    stack = new ActivityStack();
                }
            }
        }
        return stack;
    }
    
    /**
     * 销毁LogoActivity
     */
    public void finishLogoActivity(){
    	Log.i(TAG, "销毁LogoActivity");
    	// Clearing the reference after finishing makes a repeated call do nothing and stops the
    	// stack from holding the finished activity.
    	if(logoActivity!=null){
    		logoActivity.finish();
    		logoActivity = null;
    	}
    }
    
    /**
     * 销毁ShortcutActivity
     */
    public void finishShortcutAtiivity(){
    	if (shortcutActivity != null) {
    		shortcutActivity.finish();
    		shortcutActivity = null;
    	}
    	if (shortcutActivity1 != null) {
    		shortcutActivity1.finish();
    		shortcutActivity1 = null;
    	}
    	if (shortcutActivity2 != null) {
    		shortcutActivity2.finish();
    		shortcutActivity2 = null;
    	}
    	if (shortcutActivity3 != null) {
    		shortcutActivity3.finish();
    		shortcutActivity3 = null;
    	}
    	if (shortcutActivity4 != null) {
    		shortcutActivity4.finish();
    		shortcutActivity4 = null;
    	}
    }
    
    
    public void finish(Activity activity){
    	Log.i(TAG, "开始销毁Activity" + activity);
    	if(activity!=null){
            // The activity is removed from the stack first. An activity that was never pushed is
            // still finished.
            activities.remove(activity);
            activity.finish();
    	}
    }
    
    public void remove(Activity activity){
    	if(activity != null){
    		activities.remove(activity);
    	}
    }

    public Activity pop(){
        // Returns null on an empty stack instead of throwing EmptyStackException.
        return !activities.isEmpty() ? activities.pop(): null;
    }

    public Activity getLastActivity(){
        // lastElement is the top of the stack, the same element that peek returns.
        return !activities.isEmpty()? activities.lastElement(): null;
    }

    public Activity getLastActivityAt(int index){
        // Index 1 is the top of the stack, so with size 3, index 2 gives elementAt(1) and index 3
        // the bottom element. Index 0 and any index past the size return null.
        return (index > 0 && index<= activities.size() )? activities.elementAt(activities.size() - index):null;
    }

    public void push(Activity activity){
        // Null activities are ignored, so pop and peek never return a null that was pushed.
        if(activity != null && activities != null ){
            activities.push(activity);
        }
    }


    public void finishAll(){
        Log.i(TAG, "开始销毁所有的Activity");
        //如果此时ActivityStack中任然有Activity在栈中，这全部销毁
        while (!activities.isEmpty()) {
            // pop already takes the activity off the stack, so the remove inside finish finds
            // nothing, but the activity is still finished. push rejects null, so pop returns a
            // non-null activity here.
            finish(pop());
        }
        // The logo and shortcut activities are never on the stack, so they are finished separately
        // here.
        if (logoActivity != null) {
            Log.i(TAG, "销毁LogoActivity");
            logoActivity.finish();
            logoActivity = null;
        }
        finishShortcutAtiivity();
        Log.i(TAG, "销毁完毕，清除Activity栈");
        activities.clear();
    }

    public int size(){
        return activities!=null ? activities.size() : 0;
    }

    public ArrayList<Activity> getActivityList(){
    	// Returns a copy ordered from bottom to top, so changing the list leaves the stack
    	// untouched.
    	return new ArrayList<Activity>(this.activities);
    }

}
