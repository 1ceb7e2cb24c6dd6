/*
 * Schedules and throttles update checks for the plugins named in the app properties, starting one
 * PluginDownloadSupport per plugin description URL. Checks come from a recurring TimeBomb task and
 * from two EventBus events, each of which also makes sure the timer exists, and all of them go
 * through checkAllPlugins. Two gates apply: a per-plugin last-check time in shared preferences
 * must be over 24 hours old, and the in-memory lastCheckTime must be older than checkInterval. The
 * per-plugin time is written only in onPluginUpdateSucceed(String), and nothing is checked unless
 * the can_check_plugin_update preference is true.
 */
package com.mellario.pandora;

import android.preference.PreferenceManager;

import com.mellario.android.download.IDownloadProvider;
import com.mellario.android.log4j.Logger;
import com.mellario.android.log4j.LoggerFactory;
import com.mellario.android.toolkit.DateUtils;
import com.mellario.android.toolkit.LocalCfg;
import com.mellario.appstore.timebomb.ITimeBomb;
import com.mellario.appstore.timebomb.RunnableTask;
import com.mellario.appstore.timebomb.TimeBombEntry;
import com.mellario.appstore.timebomb.TimeBombService;
import com.mellario.pandora.event.ShortCutStatus;
import com.mellario.pandora.event.ShortCutEvent;
import com.mellario.pandora.shortcut.ProtocolStackProvider;
import com.mellario.pandora.signature.AssetUtil;
import com.mellario.plugin.api.biz.ContainerInfo;
import com.mellario.plugin.api.biz.PandoraPluginUpdateListener;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.api.util.PropertyUtil;
import com.mellario.plugin.download.PluginDownloadSupport;
import com.mellario.plugin.impl.PluginUpdateListener;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PluginUpdateChecker implements PandoraPluginUpdateListener {
    private static final Logger logger = LoggerFactory.getLog(PluginUpdateChecker.class.getCanonicalName());
    // 上次检查插件更新的时间
    private volatile long lastCheckTime = 0L;
    
    /**
     * 两次检查更新插件之间的时间间隔，单位：毫秒
     */
    private long checkInterval = 180L * 1000;
    /**
     * Id returned by timeBomb.putInto; a non-null value means the recurring task is registered, so
     * scheduleTimer adds it only once.
     */
    Integer timerId = null;
    
    // 定时任务服务
    private ITimeBomb timeBomb;
    
    // 客户端启动的时间
    private Long startTime;

    /**
     * One PluginDownloadSupport per description URL, created on the first check and reused
     * afterward.
     */
    private Map<String, PluginDownloadSupport> downloadSupports;

    /**
     * Code appended after the underscore in the plugin source name built by checkPluginUpdate.
     */
    private int appCode;
    
    /**
     * AppStorePluginUpdate 构造函数
     */
    public PluginUpdateChecker(int appCode) {
    	logger.debug("构造AppStorePluginUpdate");
    	this.appCode = appCode;
        timeBomb = new TimeBombService();
        // The timer is started before startTime is set; the event handlers that read startTime are
        // registered only afterwards.
        initTimer();
        startTime = System.currentTimeMillis();
        downloadSupports = new HashMap<String, PluginDownloadSupport>();

        // Registers this instance for ShortCutStatus and ShortCutEvent, which are delivered to the
        // matching onEvent overloads.
        EventBus.getDefault().register(this, ShortCutStatus.class);
        EventBus.getDefault().register(this, ShortCutEvent.class);
    }
    
    /**
     * 接收PandolaNetEvent事件，检查插件更新
     */
    public void onEvent(ShortCutStatus event) {
        logger.debug("收到PandolaNetEvent事件，检查插件更新");
        initTimer();
        // Only a successful status triggers a check, and only once more than 30 s have passed
        // since construction: at 20 s it is ignored, at 31 s it proceeds. Math.abs also lets a
        // clock moved back by over 30 s pass.
        if (event.isSuccess()) {
            if (Math.abs(System.currentTimeMillis() - startTime.longValue()) > 30L * 1000) {
                // 如果已经启动已经过了30秒
            	logger.debug("PandolaNetEvent已过启动已经过30秒，检查插件");
                checkAllPlugins();
            }
        }
    }

    /**
     * 接收PluginUpdateEv事件，检查插件更新
     */
    public void onEvent(ShortCutEvent event) {
        logger.debug("收到PluginUpdateEv事件，检查插件更新");
        // Unlike the status event, this checks at once with no startup delay, though both
        // throttles still apply.
        initTimer();
        checkAllPlugins();
    }
    
    // 检查moposns/appstore的插件更新
    private void checkPluginUpdate(String pluginName) {
        // Serializes the due check and the downloadSupports map access between timer and event
        // threads.
        synchronized (this) {
            // lastCheckTime changes only after checkAllPlugins finishes its loop, so every plugin
            // in one pass sees the same value and passes or fails together.
            if (isCheckDue()) {

                // appstore uses plugin.description and any other name is prefixed, so gamecenter
                // gives gamecenterplugin.description, the same names onPluginUpdateSucceed maps
                // back.
                String filename = "plugin.description";
                if (!pluginName.equals("appstore")) {
                	filename = new StringBuilder(pluginName).append(filename).toString();
                }
                String pluginsource;
                
                if (PropertyUtil.isMainAppStoreApk()) {
                    // With name "appstore" and code 5, the source is
                    // "com.mellario.appstore-appstore_5"; a channel code "c1" then makes it
                    // "...appstore_5__c1".
                    pluginsource = "com.mellario.appstore-" + pluginName + "_" + appCode;
                } else {
                	pluginsource = new StringBuilder(PluginUtil.getRootContext().getPackageName()).append("-").append(pluginName).append("_").append(appCode).toString();
                }
                
                String channelCode = AssetUtil.readAssetString(PluginUtil.getRootContext());
                if (StringUtils.isNotEmpty(channelCode)) {
                	pluginsource = new StringBuilder(pluginsource).append("__").append(channelCode).toString();
                }
                
                logger.debug("准备检查插件更新：appname=" + pluginsource);
                // Refreshes the shared static protocol address before each URL is built.
                ContainerInfo.protolAddr = ProtocolStackProvider.getProtocolAddress();
                String pdAddr = PluginUpdateListener.buildPdUrl(ContainerInfo.protolAddr, pluginsource);
                IDownloadProvider downloadService = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IDownloadProvider.class);
                
                // A cached support for the same URL is reused rather than rebuilt; both branches
                // call checkAndUpdatePluginVersion once.
                if (downloadSupports.get(pdAddr) == null) {
                	PluginDownloadSupport pds = new PluginDownloadSupport(downloadService, filename, pdAddr);
                	pds.checkAndUpdatePluginVersion();
                	downloadSupports.put(pdAddr, pds);
                } else {
                	PluginDownloadSupport pds = downloadSupports.get(pdAddr);
                    pds.checkAndUpdatePluginVersion();
                }
            } else {
            	logger.debug("离上次插件的检查时间太近，忽略");
            }
        }
    }

    @Override
    public void onPluginUpdateSucceed(String filename) {
    	logger.info("插件更新成功:" + filename);
        String pluginName = null;
        // Maps each description file name back to its plugin name; an unknown name leaves null,
        // which saveLastCheckTime stores under a key starting with "null" through String.valueOf.
        if ("plugin.description".equals(filename)) {
        	pluginName = "appstore";
        } else if ("gamecenterplugin.description".equals(filename)) {
        	pluginName = "gamecenter";
        } else if ("moposnsplugin.description".equals(filename)) {
        	pluginName = "moposns";
        }
        saveLastCheckTime(pluginName);
    }

    @Override
    public void onPluginUpdateStarted() {

    }

    @Override
    public void onPluginDownloadStarted(String delivery, int totalSize) {

    }

    @Override
    public void onPluginDownloadFailed(String delivery, int reasonCode) {

    }

    @Override
    public void onPluginDownloadProcess(String delivery, int size) {

    }

    @Override
    public void onPluginDownloadSucceed(String delivery, int totalSize) {

    }

    @Override
    public void onPluginUpdateSucceed() {

    }
    

    /**
     * 定时执行
     */
    private final void scheduleTimer() {
        // Fast path without locking; the synchronized block checks again, so two racing callers
        // register only one task.
        if (timerId != null) {
            return;
        }
        synchronized (this) {
            if (timerId == null) {
                logger.warn("启动潘多拉检查插件更新的定时器..");
                // Registers checkAllPlugins as a recurring task, passing 30 000 ms and 3 600 000
                // ms as the TimeBombEntry timing values.
                timerId = timeBomb.putInto(new TimeBombEntry(new RunnableTask() {

                    @Override
                    public Object execute() {
                    	checkAllPlugins();
                        return null;
                    }

                }, 30L * 1000, 60L * 60 * 1000));
            }
        }
    }

    private void checkAllPlugins() {
        if (!isCheckEnabled()) {
            logger.debug("快捷入口未打开，不予检查插件更新");
            return;
        }
    	// The plugins property is a comma-separated list, so "appstore,gamecenter" yields two
    	// names, each gated separately by needsCheck.
    	String plugins = PropertyUtil.getProperties(PluginUtil.getRootContext()).getProperty("plugins");
        if (StringUtils.isNotEmpty(plugins)) {
        	String[] pluginNames = plugins.split(",");
        	for(String pluginName : pluginNames) {
                if (needsCheck(pluginName)) {
                    checkPluginUpdate(pluginName);
                } else {
                    long lastTime = getLastCheckTime(pluginName);
                    logger.warn(pluginName + "定时任务，忽略检查插件更新，上次检查更新的时间为：" + (lastTime > 0 ? DateUtils.convertDate2String(new Date(lastTime), DateUtils.LONG_DATE_FORMAT) : ""));
                }
        	}
            // Set after every pass over a non-empty list, even when no plugin was checked, which
            // starts the 180 s window that isCheckDue enforces.
            lastCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * 初始化定时器
     */
    private void initTimer() {
        scheduleTimer();
    }

    /**
     * 判断是否需要去检查插件更新检查的时间间隔 超过24小时return true
     */
    private boolean needsCheck(String name) {
        // 判断是否超过24小时
        long now = System.currentTimeMillis();
        // A plugin never saved reads 0, so its first check is always due; Math.abs also treats a
        // saved time more than 24 h in the future as due.
        long lastTime = getLastCheckTime(name);
        if (Math.abs(now - lastTime) > 24L * 1000 * 60 * 60) {
            return true;
        }
        return false;
    }

    /**
     * 离上次检查更新的时间间隔是否已超过checkInterval
     */
    private boolean isCheckDue() {
        long now = System.currentTimeMillis();
        // checkInterval is 180 000 ms, so a call 2 minutes after the last pass is skipped and one
        // 4 minutes after proceeds; the initial value of 0 makes the first call due.
        if (Math.abs(now - lastCheckTime) > checkInterval) {
            return true;
        }
        return false;
    }
    
    private long getLastCheckTime(String pluginName) {
    	// The key is the plugin name plus a fixed suffix, e.g.
    	// gamecenter_PANDULA_CHECK_UPDATE_PLUGINS_LASTTIME_, read from LocalCfg's shared
    	// preferences with 0 as default.
    	return new LocalCfg(PluginUtil.getRootContext()).getSharedPref().getLong(new StringBuilder(pluginName).append("_PANDULA_CHECK_UPDATE_PLUGINS_LASTTIME_").toString(), 0);
    }
    
    private void saveLastCheckTime(String pluginName) {
    	// Writes the current time under the same key getLastCheckTime reads, restarting that
    	// plugin's 24 h window.
    	new LocalCfg(PluginUtil.getRootContext()).save(new StringBuilder(String.valueOf(pluginName)).append("_PANDULA_CHECK_UPDATE_PLUGINS_LASTTIME_").toString(), System.currentTimeMillis());
    }
    
    // 是否允许检查插件更新，如果快捷入口没有打开那么不检查插件的更新
    private boolean isCheckEnabled() {
    	// Defaults to false, so checks stay off until the preference is set to true.
    	return PreferenceManager.getDefaultSharedPreferences(PluginUtil.getRootContext()).getBoolean("can_check_plugin_update", false);
    }
}
