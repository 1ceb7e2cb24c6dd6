/*
 * Decides whether a plugin is available from either of two sources. The first is a description
 * file in the app's files/repo directory. The second is the plugin id appearing in the
 * "packplugins" property loaded by PropertyUtil. isPluginAvailable checks the file first and reads
 * the properties only when the file is missing.
 */
package com.mellario.pandora.signature;

import android.content.Context;
import android.util.Log;

import com.mellario.plugin.api.util.PropertyUtil;

import java.io.File;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class PluginDescFileUtil {
    /**
     * 判断插件是否已经在描述文件存在
     * @param pluginId        插件编号
     */
    public static boolean isPluginDescExists(String pluginId, Context context) {
        // The id "appstore" uses the bare file name. Other ids are prefixed with no separator, so
        // "game" gives "gameplugin.description". pluginId must be non-null.
        String pluginDescriptionfile = pluginId.equals("appstore") ? "plugin.description" : (pluginId + "plugin.description");
        String pluginPath = context.getFilesDir() + File.separator +"repo" + File.separator + pluginDescriptionfile;
        if (new File(pluginPath).exists()) {
            return true;
        }
        Log.d("PluginDescFileUtil","插件路径不存。path=" + pluginPath);
        return false;
    }
    
    /**
     * 判断插件是否已经在配置文件中存在
     * @param pluginId
     */
    public static boolean isInPackPlugins(String pluginId, Context context){
        final Properties props = PropertyUtil.getProperties(context);
        String packString = props.getProperty("packplugins");
        if(StringUtils.isNotEmpty(packString)){
            // This is a substring test, so an id contained in a longer listed id also matches:
            // "app" matches a list that holds "appstore".
            return packString.contains(pluginId);
        }
        return false;
    }
    
    /**
     * 插件描述文件存在或在配置文件中存在时返回true
     * @param pluginId
     * @return
     */
    public static boolean isPluginAvailable(String pluginId, Context context) {
        // The || short-circuits, so the properties are loaded only when the description file is
        // absent.
        return isPluginDescExists(pluginId, context) || isInPackPlugins(pluginId, context);
    }
}
