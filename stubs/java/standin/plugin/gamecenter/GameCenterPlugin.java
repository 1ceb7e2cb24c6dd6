/*
 * Stand-in for the bundled game-center plugin, which can't be had: its entrance registers the
 * features that the host looks up and only the plugin gives.
 */
package standin.plugin.gamecenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellario.gamecenter.baseapi.application.IMainUIEntrance;
import com.mellario.gamecenter.baseapi.receiver.IPackageReceiver;
import com.mellario.gamecenter.baseapi.receiver.IStoreActionReceiver;
import com.mellario.gamecenter.baseapi.service.IClickPushDownLoadedService;
import com.mellario.gamecenter.baseapi.service.IClickService;
import com.mellario.gamecenter.baseapi.service.IDialogService;
import com.mellario.gamecenter.baseapi.service.IDownloadService;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginFacade;

import standin.plugin.FrameFragment;
import standin.plugin.Keeping;

public class GameCenterPlugin implements IPluginFacade, IMainUIEntrance {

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
	public boolean checkBeforeEntry() {
		return true;
	}

	@Override
	public View getLogo(Context context) {
		TextView logo = new TextView(context);
		logo.setText("GameCenter");
		return logo;
	}

	@Override
	public void loadFrame(String url, byte[] salt) {
		FrameFragment.openOverLogo("gamecenter " + url);
	}
}
