/*
 * Stand-in for the bundled game-center plugin, which can't be had: its entrance registers the
 * features that the host looks up and only the plugin gives.
 */
package standin.plugin.gamecenter;

import com.mellario.gamecenter.baseapi.application.IMainUIEntrance;
import com.mellario.gamecenter.baseapi.receiver.IPackageReceiver;
import com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver;
import com.mellario.gamecenter.baseapi.service.IClickPushDownLoadedService;
import com.mellario.gamecenter.baseapi.service.IClickService;
import com.mellario.gamecenter.baseapi.service.IDialogService;
import com.mellario.gamecenter.baseapi.service.IDownloadService;
import com.mellario.plugin.api.IFeatureRegistry;

import standin.plugin.Entrance;
import standin.plugin.FrameFragment;
import standin.plugin.Keeping;

public class GameCenterPlugin extends Entrance implements IMainUIEntrance {

	public GameCenterPlugin() {
		super("GameCenter");
	}

	@Override
	public void initPlugin(IFeatureRegistry registry) {
		FrameFragment.register(registry);
		registry.registerFeature(IMainUIEntrance.class, this);
		registry.registerFeature(IPackageReceiver.class, new Keeping());
		registry.registerFeature(IStoreActionReceiver.class, new Keeping());
		registry.registerFeature(IClickService.class, new Keeping());
		registry.registerFeature(IDialogService.class, new Keeping());
		registry.registerFeature(IDownloadService.class, new Keeping());
		registry.registerFeature(IClickPushDownLoadedService.class, new Keeping());
	}

	@Override
	public void loadFrame(String url, byte[] salt) {
		FrameFragment.openOverLogo("gamecenter " + url);
	}
}
