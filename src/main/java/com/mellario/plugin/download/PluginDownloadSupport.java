/*
 * Keeps one named plugin set up to date. checkAndUpdatePluginVersion loads the local set
 * description and fetches a remote JSON description over HTTP, saving its raw bytes to a temp
 * file. It then diffs the two by plugin id and version and starts one single-thread download per
 * changed plugin. A main-looper Handler registered with DownloadImpl receives download events,
 * relays them to an optional BizPluginUpdateListener and counts down successes in
 * downloadEndCount. When the count reaches zero, or when nothing needed downloading, the local
 * description is updated, logs are flushed, the PandoraPluginUpdateListener is told and the
 * handler is unregistered; a failed download instead unregisters the handler and leaves the local
 * description as it was.
 */
package com.mellario.plugin.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.android.download.DownloadEntity;
import com.mellario.android.download.DownloadImpl;
import com.mellario.android.download.IDownloadProvider;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.biz.BizPluginUpdateListener;
import com.mellario.plugin.api.biz.PandoraPluginUpdateListener;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.impl.PluginLocalInfoHandler;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PluginDownloadSupport {

    private static final String TAG = PluginDownloadSupport.class.getName();

    private final IDownloadProvider downloadProvider;

    //下载插件列表
    private final ConcurrentMap<String, DownloadPluginInfo> downloadTaskMap = new ConcurrentHashMap<String, DownloadPluginInfo>();

    /**
     * May be replaced through setDescriptionFileUrl; when null, the remote fetch returns null and
     * the update check stops.
     */
    private String descriptionFileUrl;

    //用于检查插件下载的计数器,为原子操作
    private AtomicInteger downloadEndCount;

    /**
     * Filled only when both descriptions exist and the remote set version is higher. It holds
     * local plain and API plugins whose id and version pair is absent from the remote set.
     */
    private PluginDescription[] oldPlugins;//需要删除的过期的插件列表

    /**
     * Names the plugin set whose local description and temp file are read and written, and is the
     * id passed to PandoraPluginUpdateListener.
     */
    private final String pluginDescName;

    public PluginDownloadSupport(IDownloadProvider downloadProvider, String pluginDescName, String descriptionFileUrl) {
        this.downloadProvider = downloadProvider;
        this.pluginDescName = pluginDescName;
        this.descriptionFileUrl = descriptionFileUrl;
    }

    /**
     * Does blocking network I/O through getRemotePluginDescription, so callers should run it off
     * the main thread; on Android a network call on the main thread throws, which is caught and
     * ends the check.
     */
    public void checkAndUpdatePluginVersion() {

        Log.i(TAG, "开始检查插件版本。" + pluginDescName);

        PluginSetDescription localDesc = PluginLocalInfoHandler.getLocalPluginsInfo(pluginDescName);

        PluginSetDescription remoteDesc = getRemotePluginDescription();

        PluginDescription[] updatePlugins = checkAndGetUpdatePlugins(remoteDesc, localDesc);

        // A null result means the fetch failed or the local set is already current. An empty array
        // means the remote set version is higher but every plugin id and version already exists
        // locally; for example, remote set 5 and local set 4 with identical plugins lead straight
        // to onPluginDownloadSucceed, so the local description is still updated.
        if (updatePlugins != null && updatePlugins.length > 0) {
            updatePlugin(updatePlugins);
        } else if (updatePlugins != null) {
            onPluginDownloadSucceed();//没有插件要下载，直接更新本地描述文件
        }
    }

    /**
     * Builds the download list from a decision table: no remote description gives null; no local
     * description downloads everything remote; a remote set version that is not strictly greater
     * gives null; otherwise only the changed plugins are returned.
     */
    private PluginDescription[] checkAndGetUpdatePlugins(PluginSetDescription remoteDesc, PluginSetDescription localDesc) {
        PluginDescription[] updatePlugins = null;
        if (remoteDesc != null) {
            if (localDesc != null) {
                if (remoteDesc.getVersion() > localDesc.getVersion()) {

                    Log.i(TAG, "发现新的插件版本。");
                    PluginLog.APPPLUGINUPDATEVERSION = remoteDesc.getVersion();//记录更新的插件版本号。

                    // Gives remote entries whose exact id and version pair is missing locally, so
                    // a version bump of an existing plugin counts as new.
                    PluginDescription[] newPlugins = comparePlugin(remoteDesc.getPlugins(), localDesc.getPlugins());
                    PluginDescription[] newApiPlugins = comparePlugin(remoteDesc.getApiPlugins(), localDesc.getApiPlugins());

                    /** 记录需要删除的插件 */
                    PluginDescription[] oldPlugins1 = comparePlugin(localDesc.getPlugins(), remoteDesc.getPlugins());
                    // Runs the diff in the opposite direction, giving local entries that the
                    // remote set no longer lists in the same version.
                    PluginDescription[] oldPlugins2 = comparePlugin(localDesc.getApiPlugins(), remoteDesc.getApiPlugins());
                    List<PluginDescription> oldPlugins = new ArrayList<PluginDescription>(Arrays.asList(oldPlugins1));
                    oldPlugins.addAll(Arrays.asList(oldPlugins2));
                    this.oldPlugins = new PluginDescription[oldPlugins.size()];
                    oldPlugins.toArray(this.oldPlugins);

                    updatePlugins = combineUpdatePlugins(newPlugins, newApiPlugins);

                } else {
                    Log.i(TAG, "当前插件版本为最新。");
                }
            } else {
                // With no local description, comparePlugin against null returns every remote
                // plugin, so the whole set is downloaded.
                updatePlugins = combineUpdatePlugins(comparePlugin(remoteDesc.getPlugins(), null), comparePlugin(remoteDesc.getApiPlugins(), null));
            }
        } else {
            Log.e(TAG, "获取远程插件描述失败，停止检查插件更新");
        }
        return updatePlugins;
    }

    /**
     * 合并需要更新的插件列表
     */
    private PluginDescription[] combineUpdatePlugins(PluginDescription[] plugins, PluginDescription[] apiPlugins) {
        // Relies on comparePlugin never returning null; the result keeps plain plugins first, then
        // API plugins.
        List<PluginDescription> list = new ArrayList<PluginDescription>(Arrays.asList(plugins));
        list.addAll(Arrays.asList(apiPlugins));
        plugins = new PluginDescription[list.size()];
        list.toArray(plugins);
        Log.i(TAG, String.format("当前的插件版本中有%s个更新", plugins.length));
        return plugins;
    }

    /**
     * Returns the entries of compare that have no entry in to with both the same id and the same
     * version, preserving order and keeping duplicates. For example, compare {A v2, B v1} against
     * {A v1, B v1} gives {A v2}. The result is never null; it is empty when compare is null or
     * empty.
     */
    private PluginDescription[] comparePlugin(PluginDescription[] compare, PluginDescription[] to) {
        Log.i(TAG, "开始比较插件版本");
        List<PluginDescription> updatePlugins = new ArrayList<PluginDescription>();

        /** if the array compare is null or empty, then return a empty array.
         *  If the array is not null or empty, if the array to is null or empty, then return the array compare
         *  Otherwise, to compare the two array.*/
        if (compare == null || compare.length == 0) {
            Log.d(TAG, "作比较的远程插件为空");
            // do nothing
        } else if (to == null || to.length == 0) {
            Log.d(TAG, "作比较的本地插件为空");
            for (PluginDescription plugin : compare) {
                updatePlugins.add(plugin);
            }
        } else {
            boolean isSameVersionExist = false;
            for (PluginDescription comparedPlugin : compare) {
                isSameVersionExist = false;
                for (PluginDescription targetPlugin : to) {
                    if (targetPlugin.getPluginId().equals(comparedPlugin.getPluginId()) && (targetPlugin.getVersion() == comparedPlugin.getVersion())) {
                        isSameVersionExist = true;
                        break;
                    }
                }
                if (!isSameVersionExist) {
                    updatePlugins.add(comparedPlugin);
                }
            }
        }

        PluginDescription[] array = new PluginDescription[updatePlugins.size()];
        updatePlugins.toArray(array);
        return array;
    }

    /**
     * Restarts only provider tasks whose userObject is a PluginDescription, which is what
     * updatePlugin attaches, and leaves other downloads alone. The handler ignores events for any
     * task whose id is not in downloadTaskMap.
     */
    public void startDownloadPlugin() {
        List<DownloadEntity<?>> downloadTasks = downloadProvider.getDownloadTasks();
        if (downloadTasks != null && downloadTasks.size() != 0) {
            for (DownloadEntity<?> downTask : downloadTasks) {
                if (downTask.userObject != null && downTask.userObject instanceof PluginDescription) {
                    Log.d(TAG, "发现未完成的插件下载任务，重新启动");
                    downloadProvider.startTask(downTask);
                }
            }
        }
    }

    /**
     * Runs in a fixed order: record the success log, update the local description for this set,
     * flush pending logs, notify the set listener, then stop receiving download events.
     */
    private void onPluginDownloadSucceed() {
        Log.i(TAG, this.pluginDescName + "的所有插件下载完成");

        PluginLog log = new PluginLog().setLogType(PluginLog.DOWNLOADPLGSUCCEED);
        PluginLogUtil.addLog(log);

        PluginLocalInfoHandler.updateLocalPluginInfo(pluginDescName);

        PluginLogUtil.notifyLogReady();
        this.notifyPluginUpdated(pluginDescName);
        Log.i(TAG, "插件更新检查完毕！");
        DownloadImpl.unregeditDownloadHandler(handler);
    }

    //下载新的文件
    private void updatePlugin(PluginDescription[] plugins) {
        // Registered before any task starts so that early start or finish events reach the
        // handler.
        DownloadImpl.regeditDownloadHandler(handler);

        BizPluginUpdateListener bizNotify = this.getPluginUpdateNotify();
        if (null != bizNotify) {
            Log.i(TAG, "通知业务，开始插件更新");
            bizNotify.onPluginUpdateStarted();
        }

        // The counter is set to the total number of tasks before the first one starts, and each
        // success message decrements it once.
        downloadEndCount = new AtomicInteger(plugins.length);

        for (PluginDescription plugin : plugins) {
            Log.i(TAG, String.format("开始下载最新插件%s,版本号为%s", plugin.getPluginId(), plugin.getVersion()));
            DownloadEntity<PluginDescription> downloadEntity = new DownloadEntity<PluginDescription>(plugin.getUrl());
            downloadEntity.userObject = plugin;
            // Files go to <repo>/<pluginId>/<version>/. For example, plugin foo at version 3
            // becomes <repo>/foo/3/<md5>.apk, or <repo>/foo/3/1.apk when no MD5 is given.
            String location = PluginUtil.getPluginRepoPath() + File.separator + plugin.getPluginId() + File.separator + plugin.getVersion();
            String fileName;
            if (TextUtils.isEmpty(plugin.getMd5())) {
                fileName = "1.apk";
            } else {
                fileName = plugin.getMd5() + ".apk";
            }
            Log.i(TAG, String.format("下载路径为：%s,下载的文件名为%s", location, fileName));
            downloadEntity.setCustomLocation(location);
            downloadEntity.setCustomName(fileName);
            downloadEntity.isSingleThreadDownload = true;

            downloadProvider.startTask(downloadEntity);

            DownloadPluginInfo downloadPluginInfo = new DownloadPluginInfo(plugin.getPluginId(), plugin.getVersion());
            // The entity id key is how the handler maps a download event back to the plugin id and
            // version it reports to listeners.
            downloadTaskMap.put(downloadEntity.getId(), downloadPluginInfo);
        }

    }

    /**
     * Returns null when the URL is null, the body is empty or "{}", or any step throws, such as a
     * 15-second connect or read timeout or malformed JSON. The body is read fully into memory in 4
     * KB chunks.
     */
    private PluginSetDescription getRemotePluginDescription() {
        PluginSetDescription remoteDesc = null;
        byte[] data = null;
        HttpURLConnection conn = null;
        try {
            if (descriptionFileUrl != null) {
                Log.d(TAG, "准备获取远程插件描述文件:" + descriptionFileUrl);
                URL url = new URL(descriptionFileUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream(32 * 1024);
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inStream.close();
                conn.disconnect();
                data = outStream.toByteArray();
            } else {
                Log.e(TAG, "请注意,插件描述文件的url为空");
                return null;
            }
            String strResult = new String(data, "UTF-8");
            if (strResult == null || strResult.equals("") || (strResult.equals("{}"))) {
                Log.d(TAG, "没有插件更新信息");
                return null;
            }
            JSONObject jsonObj = new JSONObject(strResult);
            remoteDesc = PluginSetBuilder.buildPluginSetDescription(jsonObj);
            // The success log is recorded only when the builder produced a description. The temp
            // file below is still written whenever the JSON parsed.
            if (remoteDesc != null) {
                PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.GETDESCFILESUCCEED).setAppPluginUpdateVersion(remoteDesc.getVersion()));
                PluginLogUtil.notifyLogReady();
            }

            //存储到临时文件里面。
            PluginLocalInfoHandler.writeToLocalTempFile(data, pluginDescName);

        } catch (Exception e) {
            Log.e(TAG, "获取远程插件描述文件异常. Message为 " + e);
            // On failure the connection is released here because the normal disconnect above was
            // skipped.
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
        return remoteDesc;


    }


    /**
     * Takes effect on the next checkAndUpdatePluginVersion call; it does not change a check
     * already running.
     */
    public void setDescriptionFileUrl(String descriptionFileUrl) {
        this.descriptionFileUrl = descriptionFileUrl;
    }

    /**
     * The listener is optional; when none is registered, the success goes unreported.
     */
    private void notifyPluginUpdated(String pluginSetId) {
        Log.i(TAG, pluginSetId + " 插件更新成功，准备通知业务");
        PandoraPluginUpdateListener listener = FeatureRegistryHolder.getFeatureRegisry().queryFeature(PandoraPluginUpdateListener.class);
        if (listener != null) {
            listener.onPluginUpdateSucceed(pluginSetId);
        }
    }

    /**
     * Any exception from the registry lookup is swallowed and turned into null, so the business
     * callbacks are simply skipped.
     */
    private BizPluginUpdateListener getPluginUpdateNotify() {
        BizPluginUpdateListener listener = null;
        try {
            listener = FeatureRegistryHolder.getFeatureRegisry().queryFeature(BizPluginUpdateListener.class);
        } catch (Exception e) {

        }
        return listener;
    }

    /**
     * Bound to the main looper, so every listener callback below runs on the main thread. Only
     * messages whose obj is a DownloadEntity carrying a PluginDescription and whose id is in
     * downloadTaskMap are handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.obj != null && msg.obj instanceof DownloadEntity<?> && ((DownloadEntity<?>) msg.obj).userObject instanceof PluginDescription) {
                    DownloadEntity<?> download = (DownloadEntity<?>) msg.obj;
                    BizPluginUpdateListener notify = getPluginUpdateNotify();
                    DownloadPluginInfo pluginInfo = downloadTaskMap.get(download.getId());
                    if (pluginInfo != null) {
                        switch (msg.what) {
                            case 0: { // 开始下载
                                Log.d(TAG, "插件开始下载");
                                if (null != notify) {
                                    Log.i(TAG, "通知业务，插件开始下载," + pluginInfo.getPluginId());
                                    notify.onPluginDownloadStarted(pluginInfo.getPluginId(), pluginInfo.getVersion());
                                }
                                break;
                            }
                            case 1: { // 下载进度
                                if (null != notify) {
                                    notify.onPluginDownloadProcess(pluginInfo.getPluginId(), pluginInfo.getVersion());
                                }
                                break;
                            }
                            case 2: { // 下载成功
                                Log.i(TAG, String.format("插件下载成功。下载的信息为 %s", download.toString()));
                                pluginInfo.setDownloaded(true);
                                downloadTaskMap.put(download.getId(), pluginInfo);
                                if (null != notify) {
                                    Log.i(TAG, "通知业务，插件下载成功:" + pluginInfo.getPluginId());
                                    notify.onPluginDownloadSucceed(pluginInfo.getPluginId(), pluginInfo.getVersion());
                                }

                                // With three plugins the counter goes 3 to 2, 1 and then 0, and
                                // only the third success calls onPluginDownloadSucceed.
                                int cnt = downloadEndCount.decrementAndGet();
                                if (cnt > 0) {
                                    Log.i(TAG, "等待其他插件下载完成,当前计数为 " + cnt);
                                } else {
                                    onPluginDownloadSucceed();
                                }
                                break;
                            }
                            case 3: { // 下载失败
                                if (null != notify) {
                                    Log.i(TAG, "通知业务，插件下载失败:" + pluginInfo.getPluginId());
                                    notify.onPluginDownloadFailed(pluginInfo.getPluginId(), pluginInfo.getVersion());
                                }

                                // A failure does not decrement the counter, so this round never
                                // reaches onPluginDownloadSucceed and the local description stays
                                // unchanged.
                                Log.e(TAG, String.format("插件下载失败。失败的信息为%s", download.getException()));


                                //记录插件下载失败日志。
                                PluginLog pluginLog = new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR).setErrorMessage(download.getException().getMessage()).setDefinedExceptionMessage(PluginLog.DOWNLOADPLGFAILED);
                                PluginLogUtil.addLog(pluginLog);

                                //有插件下载失败，本轮更新结束，移除下载监听。
                                DownloadImpl.unregeditDownloadHandler(handler);
                                // After unregistering, later events from the other downloads in
                                // this round are no longer received.
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are caught and not rethrown, so a bad event cannot break the
                // main-thread loop.
                e.fillInStackTrace();
            }
        }
    };

    /**
     * Per-task record stored in downloadTaskMap under the download entity id; isDownloaded starts
     * false and is set on a success event.
     */
    private class DownloadPluginInfo {
        private final String pluginId;
        private final Integer version;

        private Boolean isDownloaded;

        public DownloadPluginInfo(String pluginId, Integer version) {
            this.pluginId = pluginId;
            this.version = version;
            this.isDownloaded = false;
        }

        public Boolean isDownloaded() {
            return this.isDownloaded;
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

}
