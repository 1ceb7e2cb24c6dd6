/*
 * Broadcast receiver that first forwards every intent to an IAppStoreReceiver from the feature
 * registry, then handles two actions itself. A close-system-dialogs broadcast whose reason extra
 * is homekey posts a Marker on the default EventBus. Boot completion starts RestartService. While
 * no delegate is found, each broadcast is only logged and the lookup is retried.
 */
package com.mellario.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.appstore.baseapi.receiver.IAppStoreReceiver;
import com.mellario.appstore.service.RestartService;
import com.mellario.pandora.event.Marker;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import de.greenrobot.event.EventBus;

public class AppStoreReceiver extends BroadcastReceiver {
    
    private IAppStoreReceiver delegate;

    final String reasonExtraKey = "reason";
    final String homeKeyReason = "homekey";

    /**
     * If this lookup yields null, getAppStoreReceiver repeats it on later broadcasts.
     */
    public AppStoreReceiver(){
      delegate = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IAppStoreReceiver.class);
    }
        
    
    @Override
    public void onReceive ( Context context, Intent intent ){
        // The getter stores any newly found delegate in the field, which is why the next line can
        // use the field directly.
        if (getAppStoreReceiver() != null) {
            delegate.onReceive(context, intent);
        }else {
            Log.w("AppStoreReceiver", "AppStoreReceiver还未初始化");
        }
        // The delegate has already run by this point, so it also sees intents whose action is
        // null.
        String action = intent.getAction ( );
        if ( action == null ) {
            return;
        }
        if ( action.equals ( Intent.ACTION_CLOSE_SYSTEM_DIALOGS ) ){
            String reason = intent.getStringExtra( reasonExtraKey );  
            if ( reason != null && reason.equals ( homeKeyReason ) ){
                Log.w ( "AppStoreReceiver", "pandola post homepressedEvent" );
                EventBus.getDefault().post ( new Marker() );
            }
        }else if ( action.equals( Intent.ACTION_BOOT_COMPLETED ) ) {
            Intent startIntent = new Intent(context, RestartService.class );
            startIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startService(startIntent);
        }
    }
    
    private IAppStoreReceiver getAppStoreReceiver() {
        if (delegate == null) {
            delegate = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IAppStoreReceiver.class);
        }
        return delegate;
    }
}
