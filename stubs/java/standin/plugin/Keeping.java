/*
 * Stand-in for the bundled plugins' receivers and services, which can't be had: each instance
 * keeps what the host hands it.
 */
package standin.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mellario.appstore.baseapi.receiver.IAppStoreReceiver;
import com.mellario.appstore.baseapi.receiver.INetChangeReceiver;
import com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver;
import com.mellario.gamecenter.baseapi.service.IClickPushDownLoadedService;
import com.mellario.gamecenter.baseapi.service.IClickService;
import com.mellario.gamecenter.baseapi.service.IDialogService;
import com.mellario.gamecenter.baseapi.service.IDownloadService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Keeping implements IAppStoreReceiver, INetChangeReceiver,
		com.mellario.appstore.baseapi.receiver.IPackageReceiver,
		com.mellario.gamecenter.baseapi.receiver.IPackageReceiver, IStoreActionReceiver,
		IClickService, IDialogService, IDownloadService, IClickPushDownLoadedService {

	/** The intents received, in order. */
	public final List<Intent> intents = new CopyOnWriteArrayList<Intent>();
	/** The calls received, in order, as "name" or "name:action". */
	public final List<String> calls = new CopyOnWriteArrayList<String>();

	private void keep(String call, Intent intent) {
		if (intent != null) {
			intents.add(intent);
		}
		calls.add(intent == null ? call : call + ":" + intent.getAction());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		keep("onReceive", intent);
	}

	@Override
	public void onReceive(Context context, Intent intent, boolean notify) {
		keep("onReceive(" + notify + ")", intent);
	}

	@Override
	public void onCreate() {
		keep("onCreate", null);
	}

	@Override
	public void onDestroy() {
		keep("onDestroy", null);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		keep("onStart", intent);
	}

	@Override
	public void resignSelf(Service self) {
		keep("resignSelf", null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		keep("onBind", intent);
		return null;
	}

	@Override
	public void init() {
		keep("init", null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		keep("onStartCommand", intent);
		return Service.START_NOT_STICKY;
	}
}
