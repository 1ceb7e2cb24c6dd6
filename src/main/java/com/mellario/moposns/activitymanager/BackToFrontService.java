/*
 * Service that puts the app in the foreground state with an ongoing notification and takes it out
 * again. It can be driven two ways. As a started service, onStartCommand handles the intent. As a
 * bound service, BackRunNotification gets the instance through LocalBinder and calls
 * realStartService itself. The FOREGROUND action builds a notification whose tap opens the
 * launcher activity and calls startForeground with id 1002. The BACKGROUND action or the service
 * being destroyed removes it.
 */
package com.mellario.moposns.activitymanager;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

public class BackToFrontService extends Service {
	public static final String MOPOSNS_ACTION_FOREGROUND = 
		"com.mellario.moposns.actions.FOREGROUND";
	public static final String MOPOSNS_ACTION_BACKGROUND = 
			"com.mellario.moposns.actions.BACKGROUND";
	
    /**
     * The binder only works inside the same process; it hands back the service object itself, with
     * no IPC.
     */
    public class LocalBinder extends Binder {
        BackToFrontService getService() {
            return BackToFrontService.this;
        }
    }
    private final IBinder mBinder = new LocalBinder();
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
	    return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		realStartService(intent);
		// Asks the system to recreate the service if it is killed, with the compatibility
		// behaviour for redelivery.
		return START_STICKY_COMPATIBILITY;
	}
	/**
	 * The intent must not be null; actions other than the two constants are ignored.
	 */
	public void realStartService(Intent intent)
	{
		if(MOPOSNS_ACTION_FOREGROUND.equals(intent.getAction())){
			Intent resultIntent = new Intent();
			// The activity is named by string; the fromNotification extra lets it tell a
			// notification tap from a normal launch.
			resultIntent.setClassName(getApplicationContext(), 
					"com.mellario.moposns.MoposnsLogoActivity");
			resultIntent.setAction(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resultIntent.putExtra("fromNotification", true);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
			// replaces its extras.
			PendingIntent pendingResultIntent = 
				PendingIntent.getActivity(
						this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// getIdentifier returns 0 when the package has no such resource, which the check below
			// relies on.
			int idAppName = getApplicationContext().getResources().
					getIdentifier("notify_app_name", "string", 
							this.getPackageName()); 
            
			String appName = null; 
            if(0 != idAppName){ 
                    appName = getApplicationContext().getResources().
                            getString(idAppName); 
            } 
            // Falls back to a built-in name when the resource is missing or the string is empty.
            if(TextUtils.isEmpty(appName)){
            	appName = "冒泡社区";
            }
            
            
            int idPic = getApplicationContext().getResources().
                    getIdentifier("notify_pic_sns", "drawable", 
                                    this.getPackageName()); 
            if(0 == idPic){
            	// Without a notify_pic_sns drawable, the system's default app icon is used.
            	idPic = android.R.drawable.sym_def_app_icon;
            }
            
			//Notification status bar pop-up 
			Notification notification = new Notification(idPic, null, System.currentTimeMillis()); 
			String pointToText = "点我返回"; 
			 
			//Notification is expanded viewing information 
			notification.setLatestEventInfo(this, appName, pointToText, pendingResultIntent); 
			// contentView may be null. When it is present, the bitmap passed in the intent
			// replaces the image at NotificationInternalID.id_icon.
			if(null != notification.contentView){
				notification.contentView.setImageViewBitmap(
					NotificationInternalID.id_icon, 
					(Bitmap)intent.getParcelableExtra("bitmap"));
			}
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// Ongoing flag: the user cannot swipe the notification away while the service is in
			// the foreground.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			
			// Id 1002 matches the id BackRunNotification cancels on return.
			startForeground(1002,notification);
		}else if(MOPOSNS_ACTION_BACKGROUND.equals(intent.getAction()))
		{
			stopForeground(true);
		}
	}
	@Override
	public void onDestroy() {
		stopForeground(true);
	}

}
