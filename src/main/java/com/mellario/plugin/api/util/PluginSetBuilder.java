/*
 * Turns a parsed plugin description JSON object into a PluginSetDescription.
 * buildPluginSetDescription walks the "plugins" and "apiPlugins" arrays, builds each entry through
 * buildPlugin and converts string lists through toArray. Optional arrays that are absent stay null
 * rather than empty. A missing required key aborts the whole build with a JSONException.
 */
package com.mellario.plugin.api.util;

import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.MainEntranceDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由插件描述文件(JSON)构建PluginSetDescription, 格式见README
 */
public class PluginSetBuilder {

	public static PluginSetDescription buildPluginSetDescription(JSONObject json) throws JSONException {
		// An absent "plugins" key leaves pluginArray null, while an empty array gives a
		// zero-length array.
		JSONArray plugins = json.optJSONArray("plugins");
		PluginDescription[] pluginArray = null;
		if (plugins != null) {
			pluginArray = new PluginDescription[plugins.length()];
			for (int i = 0; i < plugins.length(); i++) {
				pluginArray[i] = buildPlugin(plugins.getJSONObject(i), false);
			}
		}
		JSONArray apiPlugins = json.optJSONArray("apiPlugins");
		ApiPluginDescription[] apiArray = null;
		if (apiPlugins != null) {
			apiArray = new ApiPluginDescription[apiPlugins.length()];
			for (int i = 0; i < apiPlugins.length(); i++) {
				// The cast holds because buildPlugin returns an ApiPluginDescription whenever api
				// is true.
				apiArray[i] = (ApiPluginDescription) buildPlugin(apiPlugins.getJSONObject(i), true);
			}
		}
		// Only the presence of "mainEntrance" counts, and its value is never read. "version" is
		// required, while "commonFeatures" and "bizVersion" may be absent and then become null.
		// For example, {"version":3,"plugins":[]} yields an empty plugin array and leaves every
		// other part null.
		return new PluginSetDescription(pluginArray, apiArray,
				json.has("mainEntrance") ? new MainEntranceDescription() : null,
				toArray(json.optJSONArray("commonFeatures")), json.getInt("version"),
				json.optString("bizVersion", null));
	}

	private static PluginDescription buildPlugin(JSONObject json, boolean api) throws JSONException {
		// pluginId, entrance and version are required, so getString and getInt throw JSONException
		// when they are missing. md5 defaults to an empty string, which PluginClassLoader turns
		// into the file name 1.apk. url and description default to null.
		String pluginId = json.getString("pluginId");
		String md5 = json.optString("md5", "");
		String url = json.optString("url", null);
		String entrance = json.getString("entrance");
		String description = json.optString("description", null);
		int version = json.getInt("version");
		String[] deptsFeature = toArray(json.optJSONArray("deptsFeature"));
		String[] capability = toArray(json.optJSONArray("capability"));
		return api ? new ApiPluginDescription(pluginId, md5, url, entrance, description, version,
				deptsFeature, capability) : new PluginDescription(pluginId, md5, url, entrance,
				description, version, deptsFeature, capability);
	}

	/**
	 * Returns null for a null array, so callers keep null and empty lists apart.
	 */
	private static String[] toArray(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			result[i] = array.getString(i);
		}
		return result;
	}
}
