/*
 * Stand-in for the bundled SNS plugin, which can't be had: its entrance starts the host's SNS
 * activity manager with the plugin's data-point collector and shared data.
 */
package standin.plugin.sns;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mellario.moposns.activitymanager.MoposnsActivityManager;
import com.mellario.moposns.api.IDataPointSupport;
import com.mellario.moposns.api.IGlobalShareData;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginFacade;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnsPlugin implements IPluginFacade, IDataPointSupport, IGlobalShareData {

	/** The data points appended, and the data the plugin shares in memory. */
	public static final List<JSONObject> points = new CopyOnWriteArrayList<JSONObject>();
	public static final Map<String, Object> shared = new ConcurrentHashMap<String, Object>();

	@Override
	public void initPlugin(IFeatureRegistry registry) {
		Context context = registry.queryFeature("androidContext");
		MoposnsActivityManager.getInstance().init(context, null, this, this);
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
