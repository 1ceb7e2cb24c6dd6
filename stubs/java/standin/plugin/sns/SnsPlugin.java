/*
 * Stand-in for the bundled SNS plugin, which can't be had: its entrance starts the host's SNS
 * activity manager with the plugin's data-point collector and shared data, and gives the main UI.
 */
package standin.plugin.sns;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.moposns.activitymanager.MoposnsActivityManager;
import com.mellario.moposns.api.IDataPointSupport;
import com.mellario.moposns.api.IGlobalShareData;
import com.mellario.plugin.api.IFeatureRegistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.plugin.Entrance;
import standin.plugin.FrameFragment;

public class SnsPlugin extends Entrance implements IDataPointSupport, IGlobalShareData, IMainUIEntrance {

	/** The data points appended, and the data the plugin shares in memory. */
	public static final List<JSONObject> points = new CopyOnWriteArrayList<JSONObject>();
	public static final Map<String, Object> shared = new ConcurrentHashMap<String, Object>();

	public SnsPlugin() {
		super("SNS");
	}

	@Override
	public void initPlugin(IFeatureRegistry registry) {
		Context context = registry.queryFeature("androidContext");
		MoposnsActivityManager.getInstance().init(context, null, this, this);
		FrameFragment.register(registry);
		registry.registerFeature(IMainUIEntrance.class, this);
	}

	@Override
	public void loadFrame() {
		FrameFragment.openOverLogo("moposns main");
	}

	@Override
	public void append(JSONObject dataPoint) {
		points.add(dataPoint);
	}

	@Override
	public Object getValueFromMemeory(String key) {
		return shared.get(key);
	}
}
