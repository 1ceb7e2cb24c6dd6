/*
 * Stand-in for the bundled app-store plugin, which can't be had: its entrance registers the
 * features that the host looks up and only the plugin gives.
 */
package standin.plugin.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mellario.appstore.baseapi.application.IAppstoreExitSupport;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.appstore.baseapi.application.IShortCutEnterMarket;
import com.mellario.appstore.baseapi.receiver.IAppStoreReceiver;
import com.mellario.appstore.baseapi.receiver.INetChangeReceiver;
import com.mellario.appstore.baseapi.receiver.IPackageReceiver;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.log.PluginLogNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.plugin.Entrance;
import standin.plugin.FrameFragment;
import standin.plugin.Keeping;

public class AppStorePlugin extends Entrance implements IMainUIEntrance, IShortCutEnterMarket,
		IAppstoreExitSupport, PluginLogNotify {

	/** The container logs handed over, and the exits asked for. */
	public final List<String> logs = new CopyOnWriteArrayList<String>();
	public final List<String> exits = new CopyOnWriteArrayList<String>();

	public AppStorePlugin() {
		super("AppStore");
	}

	@Override
	public void initPlugin(IFeatureRegistry registry) {
		FrameFragment.register(registry);
		registry.registerFeature(IMainUIEntrance.class, this);
		registry.registerFeature(IShortCutEnterMarket.class, this);
		registry.registerFeature(IAppstoreExitSupport.class, this);
		registry.registerFeature(PluginLogNotify.class, this);
		registry.registerFeature(IAppStoreReceiver.class, new Keeping());
		registry.registerFeature(INetChangeReceiver.class, new Keeping());
		registry.registerFeature(IPackageReceiver.class, new Keeping());
	}

	@Override
	public void loadFrame() {
		FrameFragment.openOverLogo("appstore main");
	}

	@Override
	public void enterMarket(Context context, Intent intent) {
		FrameFragment.open((Activity) context, "market " + intent.getComponent().getShortClassName());
	}

	@Override
	public void kill(Throwable e) {
		exits.add("kill " + e);
	}

	@Override
	public void exit0() {
		exits.add("exit0");
	}

	@Override
	public void onLogReady(List<String> jsonLogs) {
		logs.addAll(jsonLogs);
	}
}
