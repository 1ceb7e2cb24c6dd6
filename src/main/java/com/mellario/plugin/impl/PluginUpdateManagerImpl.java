/*
 * Checks a remote plugin set description against the one saved locally, downloads every plugin
 * whose id and version pair is new, and promotes the set once all downloads finish. A check starts
 * in checkAndUpdatePluginVersion or checkAndGetUpdatePlugins, passes through the private
 * comparison to build the download list, and then goes to updatePlugin, which starts one download
 * task per plugin and records it in downloadTaskMap. Download events come back to the handler on
 * the main looper, which tells the business listener about start, progress, success and failure
 * and counts down downloadEndCount. When that count reaches zero, onPluginDownloadSucceed updates
 * the local description, marks the round's plugins READYSTARTED and removes the handler.
 * setDescriptionFileUrl should be called first, because it chooses both the URL that is fetched
 * and the local description file name that every other step uses.
 */
package com.mellario.plugin.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.android.download.DownloadEntity;
import com.mellario.android.download.DownloadImpl;
import com.mellario.android.download.IDownloadProvider;
import com.mellario.android.download.PluginDownloadHandler;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.IPluginUpdateManager;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.biz.BizPluginUpdateListener;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.dynamic.DynamicPluginsLoader;
import com.mellario.plugin.log.PluginLog;
import com.mellario.plugin.log.PluginLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PluginUpdateManagerImpl implements IPluginUpdateManager {
    private static final String TAG = PluginUpdateManagerImpl.class.getName();

    /**
     * Maps a download entity id to the plugin id and version it fetches; it is cleared at the
     * start of each round, so the handler ignores events from downloads it does not know.
     */
    private final ConcurrentMap<String, DownloadPluginInfo> downloadTaskMap = new ConcurrentHashMap<String, DownloadPluginInfo>();
    private final IDownloadProvider downloadProvider;
    private final PluginStatusManager pluginStatusManager;
    private final DynamicPluginsLoader pluginDownloadListener;
    /**
     * Local plugins whose id and version pair is missing from a newer server set; recomputed only
     * when the server set version is higher.
     */
    private PluginDescription[] oldPlugins;
    /**
     * Replaced with a new counter set to the plugin count each time updatePlugin starts a round.
     */
    private AtomicInteger downloadEndCount; // 用于计数下载结束的任务数，用来判断是否全部下载完成
    private String descriptionFileUrl;
    /**
     * File name used both for the temp copy of the fetched description and for the local
     * description that is read and updated; setDescriptionFileUrl can change it.
     */
    private String localPluginDesc = "plugin.description";// 本地下载的远程插件描述文件

    public PluginUpdateManagerImpl(IDownloadProvider downloadProvider, IPluginStatusManager pluginStatusManager,
            PluginDownloadListener pluginDownloadListener) {
        this.downloadProvider = downloadProvider;
        // The interface arguments are cast to concrete classes, so passing any other
        // implementation throws ClassCastException here.
        this.pluginStatusManager = (PluginStatusManager) pluginStatusManager;
        this.pluginDownloadListener = (DynamicPluginsLoader) pluginDownloadListener;
    }

    @Override
    public PluginDescription[] checkAndGetUpdatePlugins(PluginSetDescription localPluginDescription) {
        Log.i(TAG, "开始检查插件版本:" + localPluginDesc);
        // The caller's set is treated as the newer side and compared against the set read from the
        // local description file. Unlike checkAndUpdatePluginVersion, an empty result does not
        // finish the round.
        PluginDescription[] updatePlugins = checkAndGetUpdatePlugins(localPluginDescription,
                PluginLocalInfoHandler.getLocalPluginsInfo(localPluginDesc));
        if (updatePlugins != null && updatePlugins.length > 0) {
            updatePlugin(updatePlugins);
        }
        return updatePlugins;

    }

    @Override
    public void checkAndUpdatePluginVersion() {
        Log.i(TAG, "开始检查插件版本:" + localPluginDesc);
        PluginSetDescription localPluginDescription = PluginLocalInfoHandler.getLocalPluginsInfo(localPluginDesc);
        // getRemotePluginDescription does blocking HTTP I/O, so on Android this method cannot run
        // on the main thread.
        PluginDescription[] updatePlugins = checkAndGetUpdatePlugins(getRemotePluginDescription(),
                localPluginDescription);
        // A null result means the fetch failed or the local set is already current, and nothing is
        // done. An empty array means the set version went up but no plugin changed, so the round
        // is completed at once.
        if (updatePlugins != null && updatePlugins.length > 0) {
            updatePlugin(updatePlugins);
        } else if (updatePlugins != null) {
            onPluginDownloadSucceed();// 没有插件要下载，直接更新本地描述文件
        }
    }

    /**
     * Returns null when the server set is missing or its version is not higher than the local one.
     * When no local set exists, every server plugin is downloaded.
     */
    private PluginDescription[] checkAndGetUpdatePlugins(PluginSetDescription serverPlugins,
            PluginSetDescription localPlugins) {
        PluginDescription[] updatePlugins = null;
        if (serverPlugins == null) {
            Log.e(TAG, "获取远程插件描述失败，停止检查插件更新");
        } else if (localPlugins != null) {
            // Only the set-level version is compared here. If it is equal or lower, no individual
            // plugin is checked, even if plugin entries differ.
            if (serverPlugins.getVersion() > localPlugins.getVersion()) {
                Log.i(TAG, "发现新的插件版本。");
                PluginLog.APPPLUGINUPDATEVERSION = serverPlugins.getVersion();
                // 获取最新的插件描述和api-plugin的描述的更新的插件列表
                PluginDescription[] normalPlugins = comparePlugin(serverPlugins.getPlugins(), localPlugins.getPlugins());
                PluginDescription[] apiPlugins = comparePlugin(serverPlugins.getApiPlugins(),
                        localPlugins.getApiPlugins());
                /**
                 * 获取旧的插件列表。
                 */
                PluginDescription[] normalOldPlugins = comparePlugin(localPlugins.getPlugins(),
                        serverPlugins.getPlugins());
                PluginDescription[] apiOldPlugins = comparePlugin(localPlugins.getApiPlugins(),
                        serverPlugins.getApiPlugins());
                ArrayList<PluginDescription> list = new ArrayList<PluginDescription>(Arrays.asList(normalOldPlugins));
                list.addAll(Arrays.asList(apiOldPlugins));
                oldPlugins = new PluginDescription[list.size()];
                list.toArray(oldPlugins);
                //合并所有更新的插件
                updatePlugins = combineUpdatePlugins(normalPlugins, apiPlugins);
            } else {
                Log.i(TAG, "当前插件版本为最新。");
            }
        } else {
            updatePlugins = combineUpdatePlugins(comparePlugin(serverPlugins.getPlugins(), null),
                    comparePlugin(serverPlugins.getApiPlugins(), null));
        }
        return updatePlugins;
    }

    /**
     * Besides merging normal plugins before API plugins, this passes the list to the loader and
     * resets downloadTaskMap. Both comparison branches reach this point, so every non-null result
     * starts a fresh task map.
     */
    private PluginDescription[] combineUpdatePlugins(PluginDescription[] normalPlugins, PluginDescription[] apiPlugins) {
        ArrayList<PluginDescription> list = new ArrayList<PluginDescription>(Arrays.asList(normalPlugins));
        list.addAll(Arrays.asList(apiPlugins));
        pluginDownloadListener.setDynamicPluginList(list);
        downloadTaskMap.clear();// 新的一轮更新只记录本轮的下载任务
        PluginDescription[] updatePlugins = new PluginDescription[list.size()];
        list.toArray(updatePlugins);
        Log.i(TAG, String.format("当前的插件版本中有%s个更新", updatePlugins.length));
        return updatePlugins;
    }

    /**
     * Returns each entry of the first array whose pluginId and version pair is not in the second.
     * A null or empty first array gives an empty array, and a null or empty second array gives a
     * copy of the first. Example: server [a v2, b v1] against local [a v1, b v1] gives [a v2].
     */
    private PluginDescription[] comparePlugin(PluginDescription[] serverPlugins, PluginDescription[] localPlugins) {
        Log.i(TAG, "开始比较插件版本");
        List<PluginDescription> newPlugins = new ArrayList<PluginDescription>();
        if (serverPlugins == null || serverPlugins.length == 0) {
            Log.d(TAG, "作比较的远程插件为空");
        } else if (localPlugins == null || localPlugins.length == 0) {
            Log.d(TAG, "作比较的本地插件为空");
            for (PluginDescription pluginDescription : serverPlugins) {
                newPlugins.add(pluginDescription);
            }
        } else {
            for (PluginDescription serverPlugin : serverPlugins) {
                boolean isLocalVersionExist = false;
                for (PluginDescription localPlugin : localPlugins) {
                    // A matching id with a different version still counts as new, so version
                    // rollbacks are downloaded too.
                    if (localPlugin.getPluginId().equals(serverPlugin.getPluginId())
                            && localPlugin.getVersion() == serverPlugin.getVersion()) {
                        isLocalVersionExist = true;
                        break;
                    }
                }
                if (!isLocalVersionExist) {
                    newPlugins.add(serverPlugin);
                }
            }
        }
        PluginDescription[] updatePlugins = new PluginDescription[newPlugins.size()];
        newPlugins.toArray(updatePlugins);

        return updatePlugins;
    }

    /**
     * Starts one single-threaded download per plugin and records each task so that later handler
     * messages can be mapped back to a plugin.
     */
    private void updatePlugin(PluginDescription[] updatePlugins) {
        // The handler is registered before any task starts so that it is in place for the first
        // download events.
        DownloadImpl.regeditDownloadHandler(handler);// 注册主类的下载监听
        BizPluginUpdateListener bizPluginUpdateCb = getPluginUpdateNotify();
        if (bizPluginUpdateCb != null) {
            Log.i(TAG, "通知业务，开始主入口插件更新");
            bizPluginUpdateCb.onPluginUpdateStarted();
        }
        // Every success decrements this counter, and the round completes only when all of the
        // plugins given here have succeeded.
        downloadEndCount = new AtomicInteger(updatePlugins.length);
        for (PluginDescription pluginDescription : updatePlugins) {
            Log.i(TAG, String.format("开始下载最新插件%s,版本号为%s", pluginDescription.getPluginId(),
                    pluginDescription.getVersion()));
            DownloadEntity downloadEntity = new DownloadEntity(pluginDescription.getUrl());
            downloadEntity.userObject = pluginDescription;
            // Each version gets its own folder; for example, plugin x version 3 with md5 abc is
            // saved as <repo>/x/3/abc.apk.
            String downloadPath = PluginUtil.getPluginRepoPath() + File.separator + pluginDescription.getPluginId()
                    + File.separator + pluginDescription.getVersion();

            String fileName = null;
            if (TextUtils.isEmpty(pluginDescription.getMd5())) {
                // With no md5, a fixed name is used inside the version folder.
                fileName = "1.apk";
            } else {
                fileName = pluginDescription.getMd5() + ".apk";
            }
            Log.i(TAG, String.format("下载路径为：%s,下载的文件名为%s", downloadPath, fileName));
            downloadEntity.setCustomLocation(downloadPath);
            downloadEntity.setCustomName(fileName);
            downloadEntity.isSingleThreadDownload = true;
            downloadProvider.startTask(downloadEntity);
            DownloadPluginInfo downloadPluginInfo = new DownloadPluginInfo(pluginDescription.getPluginId(),
                    pluginDescription.getVersion());
            // The task is recorded after it starts. Until then, the handler ignores any event for
            // this entity id.
            downloadTaskMap.put(downloadEntity.getId(), downloadPluginInfo);
        }
    }

    /**
     * Returns the parsed server set, or null if the URL is null, the body is empty or exactly
     * "{}", the parse yields nothing, or any exception occurs. Each exception is logged and
     * reported to the plugin log.
     */
    private PluginSetDescription getRemotePluginDescription() {
        PluginSetDescription serverPluginSetDescription = null;
        HttpURLConnection connection = null;
        try {
            if (descriptionFileUrl != null) {
                URL url = new URL(descriptionFileUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Each phase is limited to 15 seconds, so a stalled server causes an exception and
                // a null result instead of a hang.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024 * 32);
                byte[] b = new byte[1024 * 4];// 4k buffer
                int read;
                while ((read = inputStream.read(b, 0, b.length)) != -1) {
                    byteArrayOutputStream.write(b, 0, read);
                }
                byteArrayOutputStream.close();
                inputStream.close();
                connection.disconnect();
                byte[] content = byteArrayOutputStream.toByteArray();
                String descriptionStr = new String(content, "UTF-8");
                // These are exact string matches, so a body of whitespace or a formatted empty
                // object goes on to JSON parsing instead.
                if ("".equals(descriptionStr) || "{}".equals(descriptionStr)) {
                    Log.d(TAG, "没有插件更新信息");
                    return null;
                }
                JSONObject obj = new JSONObject(descriptionStr);
                serverPluginSetDescription = PluginSetBuilder.buildPluginSetDescription(obj);
                if (serverPluginSetDescription != null) {
                    PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.GETDESCFILESUCCEED).setAppPluginUpdateVersion(
                            serverPluginSetDescription.getVersion()));
                    PluginLogUtil.notifyLogReady();
                    // The raw bytes are saved only after they parse into a set. The same file name
                    // is later passed to updateLocalPluginInfo when the round completes.
                    PluginLocalInfoHandler.writeToLocalTempFile(content, localPluginDesc);
                }
            } else {
                Log.e(TAG, "请注意,插件描述文件的url为空");
            }
        } catch (Exception e) {
            Log.e(TAG, "获取远程插件描述文件异常. Message为 " + e);
            if (connection != null) {
                connection.disconnect();
            }
            PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR).setErrorMessage(
                    e.getMessage()).setDefinedExceptionMessage(PluginLog.GETDESCFILEFAILED));
            PluginLogUtil.notifyLogReady();// 通知插件容器行为已经准备完毕，可以上传日志文件
            return null;
        }
        return serverPluginSetDescription;
    }

    /**
     * Runs on the main looper and handles only messages whose object is a DownloadEntity carrying
     * a PluginDescription with an id recorded in downloadTaskMap. Everything else is dropped.
     */
    private Handler handler = new PluginDownloadHandler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            try {
                if (message.obj != null && message.obj instanceof DownloadEntity) {
                    DownloadEntity downloadEntity = (DownloadEntity) message.obj;
                    if (downloadEntity.userObject instanceof PluginDescription) {
                        BizPluginUpdateListener bizPluginUpdateCb = getPluginUpdateNotify();
                        DownloadPluginInfo downloadPluginInfo = downloadTaskMap.get(downloadEntity.getId());
                        if (downloadPluginInfo != null) {
                            switch (message.what) {
                                // Progress events only forward the plugin id and version. No
                                // status changes.
                                case 1:
                                    if (bizPluginUpdateCb != null) {
                                        bizPluginUpdateCb.onPluginDownloadProcess(downloadPluginInfo.getPluginId(),
                                                downloadPluginInfo.getVersion());
                                    }
                                    break;
                                case 0:
                                    Log.d(TAG, String.format("插件%s开始下载", downloadPluginInfo.getPluginId()));
                                    if (bizPluginUpdateCb != null) {
                                        Log.i(TAG, "通知业务，插件开始下载");
                                        bizPluginUpdateCb.onPluginDownloadStarted(downloadPluginInfo.getPluginId(),
                                                downloadPluginInfo.getVersion());
                                    }
                                    break;
                                // Success marks the plugin DOWNLOADED and counts down. The last
                                // success, when the count reaches 0, runs the round completion.
                                case 2:
                                    Log.i(TAG, String.format("插件下载成功。下载的信息为 %s", downloadEntity.toString()));
                                    downloadPluginInfo.setDownloaded(true);
                                    downloadTaskMap.put(downloadEntity.getId(), downloadPluginInfo);
                                    // 如果已经下载，就直接改为已下载状态
                                    pluginStatusManager.setPluginStatus(downloadPluginInfo.getPluginId(),
                                            downloadPluginInfo.getVersion(), PluginStatus.DOWNLOADED);
                                    if (bizPluginUpdateCb != null) {
                                        Log.i(TAG, "通知业务，插件开始下载");
                                        bizPluginUpdateCb.onPluginDownloadSucceed(downloadPluginInfo.getPluginId(),
                                                downloadPluginInfo.getVersion());
                                    }
                                    int count = downloadEndCount.decrementAndGet();
                                    if (count > 0) {
                                        Log.i(TAG, "等待其他插件下载完成,当前计数为 " + count);
                                    } else {
                                        onPluginDownloadSucceed();
                                    }
                                    break;
                                // A single failure removes the handler, so the other downloads in
                                // this round are no longer counted and the completion step never
                                // runs for it.
                                case 3:
                                    if (bizPluginUpdateCb != null) {
                                        Log.i(TAG, "通知业务，插件下载失败:" + downloadPluginInfo.getPluginId());
                                        bizPluginUpdateCb.onPluginDownloadFailed(downloadPluginInfo.getPluginId(),
                                                downloadPluginInfo.getVersion());
                                    }
                                    Log.e(TAG, String.format("插件%s下载失败。失败的信息为%s", downloadPluginInfo.getPluginId(),
                                            downloadEntity.getException()));
                                    PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR)
                                            .setErrorMessage(downloadEntity.getException().getMessage())
                                            .setDefinedExceptionMessage(PluginLog.DOWNLOADPLGFAILED));
                                    // 有插件下载失败，本轮更新结束，移除下载监听
                                    DownloadImpl.unregeditDownloadHandler(handler);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from listeners or logging are caught here so they do not escape to
                // the main looper.
                e.printStackTrace();
            }
        }
    };

    /**
     * Pairs a download task with the plugin id and version it fetches. updateNewPluginStatus reads
     * these to set statuses.
     */
    private class DownloadPluginInfo {
        private final String pluginId;
        private final Integer version;
        private Boolean isDownloaded;

        public DownloadPluginInfo(String pluginId, Integer version) {
            this.pluginId = pluginId;
            this.version = version;
            isDownloaded = false;
        }

        public Boolean isDownloaded() {
            return isDownloaded;
        }

        public void setDownloaded(Boolean isDownloaded) {
            this.isDownloaded = isDownloaded;
        }

        public String getPluginId() {
            return pluginId;
        }

        public Integer getVersion() {
            return version;
        }
    }

    /**
     * The local description file name is chosen by substring checks on the URL, so each product
     * keeps a separate file. A null URL gets the default name, and later remote fetches return
     * null.
     */
    @Override
    public void setDescriptionFileUrl(String descriptionUrl) {
        // 保存不同产品的本地描述文件
        if (descriptionUrl != null && descriptionUrl.contains("moposns")) {
            localPluginDesc = "moposnsplugin.description";
        } else if (descriptionUrl != null && descriptionUrl.contains("gamecenter")) {
            localPluginDesc = "gamecenterplugin.description";
        } else {
            localPluginDesc = "plugin.description";
        }
        Log.d(TAG, "本地的插件描述文件为：" + localPluginDesc);
        this.descriptionFileUrl = descriptionUrl;
    }

    /**
     * 插件全部下载完成
     */
    private void onPluginDownloadSucceed() {
        Log.i(TAG, localPluginDesc + "的所有插件下载完成");
        PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.DOWNLOADPLGSUCCEED));
        // The local description is updated before statuses and listeners are notified, so those
        // steps see the new set on disk.
        PluginLocalInfoHandler.updateLocalPluginInfo(localPluginDesc);
        updateNewPluginStatus();
        pluginDownloadListener.onDownloadSucceed();
        PluginLogUtil.notifyLogReady();// 通知插件容器行为已经准备完毕，可以上传日志文件
        notifyPluginUpdated();
        Log.i(TAG, "插件更新检查完毕！");
        /*
         * 当全部的插件下载完成时，移除业务插件的下载监听
         */
        DownloadImpl.unregeditDownloadHandler(handler);
    }

    /**
     * 更新插件状态
     */
    private void updateNewPluginStatus() {
        Set<Entry<String, DownloadPluginInfo>> values = downloadTaskMap.entrySet();
        for (Entry<String, DownloadPluginInfo> pluginInfo : values) {
            pluginStatusManager.setPluginStatus(pluginInfo.getValue().getPluginId(), pluginInfo.getValue().getVersion(),
                    PluginStatus.READYSTARTED);
            Log.i(TAG, String.format("设置插件%s-%s的Status为%s", pluginInfo.getValue().getPluginId(),
                    pluginInfo.getValue().getVersion(), PluginStatus.READYSTARTED));
        }
    }

    /**
     * 通知插件更新成功
     */
    private void notifyPluginUpdated() {
        // This query has no try block, unlike getPluginUpdateNotify, so an exception from the
        // registry reaches the caller. When called from the handler, that caller is the handler's
        // catch.
        BizPluginUpdateListener bizPluginUpdateCb = FeatureRegistryHolder
                .getFeatureRegisry().queryFeature(BizPluginUpdateListener.class);
        if (bizPluginUpdateCb != null) {
            Log.i(TAG, "插件更新成功，通知业务");
            bizPluginUpdateCb.onPluginUpdateSucceed();
        }
    }

    /**
     * Returns null when no listener is registered or the registry query throws, and callers then
     * skip their notifications.
     */
    private BizPluginUpdateListener getPluginUpdateNotify() {
        BizPluginUpdateListener bizPluginUpdateCb = null;
        try {
            bizPluginUpdateCb = FeatureRegistryHolder.getFeatureRegisry()
                    .queryFeature(BizPluginUpdateListener.class);
        } catch (Exception e) {
        }
        return bizPluginUpdateCb;
    }
}
