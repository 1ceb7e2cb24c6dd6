/*
 * Shows an ongoing notification while the app sits in the background, and removes it when the app
 * returns. When an activity goes to the background, it binds to BackToFrontService, whose
 * connection callback makes the service go foreground with notification 1002. When the app comes
 * back, it unbinds and cancels that same notification id. The flags isBound and isCancelled are
 * shared with the asynchronous connection callback, because a call to backFroground can come
 * before the bind has finished.
 */
package com.mellario.moposns.activitymanager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

public class BackRunNotification {

	private Activity _activity = null;
	private Context _context;
	/**
	 * Starts true so that a connection arriving before any bindService call is dropped at once.
	 */
	private boolean isCancelled = true;
	private boolean isBound;
	private Intent intent;
	private Bitmap _bitmap;
	
	public BackRunNotification (Context context,Bitmap bitmap)
	{
		this._context = context;
		this._bitmap = bitmap;
	}
	/**
	 * Both callbacks arrive later on the main thread, after bindService returns, so they read
	 * whatever flags the calls made since have left.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
			isCancelled = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// unBind() may run before the connection arrives; isCancelled set there makes the
				// late connection unbind at once instead of going foreground.
				if (isCancelled) {
					_context.unbindService(conn);
					isBound = false;
				} else {
					BackToFrontService notifyService = ((BackToFrontService.LocalBinder) service)
							.getService();
					// Passes the same intent the bind used, so the service sees the foreground
					// action and the bitmap extra.
					notifyService.realStartService(intent);
					isBound = true;
				}
			} catch (Exception e) {
			}
		}
	};
	
	private void bindService(String activityName) {
		intent = 
			new Intent(_context, BackToFrontService.class).
				setAction(BackToFrontService.MOPOSNS_ACTION_FOREGROUND).
				putExtra("bitmap", _bitmap);
		// Cleared before binding so the coming connection goes foreground, unless unBind sets the
		// flag again first.
		isCancelled = false;
		_context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Resets isCancelled only after a real unbind, so a bind that is still pending keeps the flag
	 * set.
	 */
	private void unBind() {
		isCancelled = true;
		if (isBound) {
			_context.unbindService(conn);
			isBound = false;
			isCancelled = false;
		}
	}
	public void entryBackground(Activity _activity) {
		// Pausing the same activity twice in a row binds only once; a different activity binds
		// again.
		if(this._activity == null || this._activity != _activity){
			this._activity = _activity;
			bindService(_activity.getClass().getCanonicalName());
		}
	}

	public void backFroground() {
		this._activity = null;
		try {
			// unbindService throws if nothing is bound, so failures here are ignored and the
			// notification is still cancelled.
			unBind();
		} catch (Exception e) {
		}
		((NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE))
		.cancel(1002);
	}
}
