/*
 * Reads and replaces the plugin-set descriptor JSON stored in the repo folder under the app's
 * files directory. saveRemotePluginDescription parses downloaded bytes and writes them to
 * tempPlugin.description only if parsing yields a set. updateLocalPluginInfo() later renames that
 * temp file over plugin.description. The named variants pair writeToLocalTempFile, which writes
 * temp_<name>, with updateLocalPluginInfo(String), which renames temp_<name> to <name>. The
 * outcomes of saves and updates are recorded through PluginLogUtil.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.log.PluginLog;
import com.mellario.plugin.log.PluginLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 获取到插件的信息
 */
public class PluginLocalInfoHandler {

    private static final String TAG = PluginLocalInfoHandler.class.getSimpleName();

    /**
     * 获取本地repo里描述文件对应的plugins信息
     */
    public static PluginSetDescription getLocalPluginsInfo(String descFileName) {
        Log.i(TAG, "准备获取插件本地描述文件" + descFileName);
        // Every method here derives the same repo path under the application's files directory.
        String pluginRepoPath = new File(PluginApplication.getInstance().getFilesDir(), "repo")
                .getAbsolutePath();

        // plugin.description文件
        File localPluginDescFile = new File(pluginRepoPath, descFileName);

        // A missing file logs a warning and returns null. An existing but empty file returns null
        // without logging.
        if (localPluginDescFile.exists()) {
            if (localPluginDescFile.length() > 0) {
                // 获取插件本地描述文件，并转换为对象
                try {
                    FileInputStream fis = new FileInputStream(localPluginDescFile);
                    // The buffer is sized from available() and filled by a single read. The string
                    // is built from the count actually read, so unfilled trailing bytes are not
                    // decoded.
                    byte[] b = new byte[fis.available()];
                    int result = fis.read(b);
                    fis.close();
                    String json = new String(b, 0, result, "UTF-8");

                    return PluginSetBuilder.buildPluginSetDescription(new JSONObject(json));
                } catch (Exception e) {
                    // Read and parse failures are rethrown rather than mapped to null, so null
                    // here means only that no usable file is present.
                    throw new RuntimeException("本地" + localPluginDescFile + "读取插件描述文件失败. ", e);
                }

            }
        } else {
            Log.w(TAG, "本地插件描述文件 " + localPluginDescFile + "不存在。");
        }
        return null;
    }

    public static PluginSetDescription getLocalPluginsInfo() {
        return getLocalPluginsInfo("plugin.description");
    }

    public static void updateLocalPluginInfo(String descFileName) {
        Log.i(TAG, "开始更新本地插件描述文件:" + descFileName);
        // For example, "plugin.description" becomes "temp_plugin.description", the name that
        // writeToLocalTempFile writes.
        String tmpDesc = "temp_" + descFileName;
        String pluginRepoPath = new File(PluginApplication.getInstance().getFilesDir(), "repo")
                .getAbsolutePath();

        File localPluginFile = new File(pluginRepoPath, descFileName);
        File localPluginTempFile = new File(pluginRepoPath, tmpDesc);

        if (!localPluginFile.exists()) {
            Log.d(TAG, "本地描述文件不存在，将创建一个同名空文件");
            try {
                if (localPluginFile.createNewFile()) {
                    Log.d(TAG, "创建本地插件描述文件成功：" + localPluginFile.getAbsolutePath());
                }
            } catch (IOException e) {
                Log.e(TAG, "创建空本地描述文件失败, 异常信息为:", e);
            }
        }

        // renameTo reports failure by returning false rather than throwing, so a missing temp file
        // ends up in the failure branch and is logged.
        if (localPluginTempFile.renameTo(localPluginFile)) {
            PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.UPDDESFILESUCCEED));
            Log.i(TAG, "更新本地描述文件成功");
        } else {
            PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR)
                    .setDefinedExceptionMessage(PluginLog.UPDDESFILFAILED));
            Log.e(TAG, "更新本地描述文件失败");
        }
    }

    public static void updateLocalPluginInfo() {
        Log.i(TAG, "开始更新本地插件描述文件");
        String pluginRepoPath = new File(PluginApplication.getInstance().getFilesDir(), "repo")
                .getAbsolutePath();

        File localPluginFile = new File(pluginRepoPath, "plugin.description");
        // Uses the fixed name that writeToLocalFile writes, not the temp_ prefix used by the named
        // variant.
        File localPluginTempFile = new File(pluginRepoPath, "tempPlugin.description");

        if (!localPluginFile.exists()) {
            Log.w(TAG, "本地描述文件不存在，将创建一个同名空文件");
            try {
                localPluginFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "创建空本地描述文件失败, 异常信息为:", e);
            }
        }
        if (localPluginTempFile.renameTo(localPluginFile)) {
            PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.UPDDESFILESUCCEED));
            Log.i(TAG, "更新本地描述文件成功");
        } else {
            PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR)
                    .setDefinedExceptionMessage(PluginLog.UPDDESFILFAILED));
            Log.e(TAG, "更新本地描述文件失败");
        }
    }

    public static PluginSetDescription saveRemotePluginDescription(byte[] res) {
        PluginSetDescription pluginSet;
        try {
            String json = new String(res, "utf-8");
            // Parsing comes before writing, so bytes that are not a valid descriptor never reach
            // disk.
            pluginSet = PluginSetBuilder.buildPluginSetDescription(new JSONObject(json));
            if (pluginSet != null) {
                // A write failure throws inside the try, so it is caught below, logged as a
                // failure and turned into a null return.
                writeToLocalFile(res);
                PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.GETDESCFILESUCCEED)
                        .setAppPluginUpdateVersion(pluginSet.getVersion()));
                PluginLogUtil.notifyLogReady();
            }
        } catch (Exception e) {
            Log.e(TAG, "获取远程插件描述文件异常. Message为:", e);
            PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR)
                    .setErrorMessage(e.getMessage()).setDefinedExceptionMessage(PluginLog.GETDESCFILEFAILED));
            // The log is flushed on both the success path and the failure path.
            PluginLogUtil.notifyLogReady();

            return null;
        }

        return pluginSet;
    }

    public static void writeToLocalTempFile(byte[] res, String fileName) {

        File descFolder = new File(PluginApplication.getInstance().getFilesDir(), "repo");
        File descFile = new File(descFolder, "temp_" + fileName);
        Log.d(TAG, "准备写入本地插件临时文件:" + descFile.getName());
        // Removes any stale temp file and creates the repo folder if it is absent. mkdir creates
        // only that last level.
        descFile.delete();
        descFolder.mkdir();

        try {
            FileOutputStream fos = new FileOutputStream(descFile);
            fos.write(res);
            fos.close();
        } catch (Exception e) {
            // A partial file from a failed write is deleted, and the caller is told.
            descFile.delete();
            throw new RuntimeException("写入本地插件临时文件失败:" + descFile, e);
        }

    }

    /**
     * Same steps as writeToLocalTempFile but under the fixed temp name, and it is called only
     * after a successful parse in saveRemotePluginDescription.
     */
    private static void writeToLocalFile(byte[] res) {

        File descFolder = new File(PluginApplication.getInstance().getFilesDir(), "repo");
        File descFile = new File(descFolder, "tempPlugin.description");
        descFile.delete();
        descFolder.mkdir();

        try {
            FileOutputStream fos = new FileOutputStream(descFile);
            fos.write(res);
            fos.close();
        } catch (Exception e) {
            descFile.delete();
            throw new RuntimeException("写入本地插件临时文件失败:" + descFile, e);
        }

    }
}
