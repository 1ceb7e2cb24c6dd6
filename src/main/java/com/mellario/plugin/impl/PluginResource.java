/*
 * Gives each plugin its own Android Resources built from the plugin APK and caches one instance
 * per plugin id in HOLDER. createOrGetResource finds the APK under the repo path, adds it to a
 * fresh AssetManager through the hidden addAssetPath method, and reads the package name from the
 * APK manifest. It then wraps those assets in Resources that reuse the application's display
 * metrics and configuration. Layout inflation works only inside a ShardActivity, and resources of
 * other plugins can be looked up by feature name or by a class from a plugin class loader.
 */
package com.mellario.plugin.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.IPluginResource;
import com.mellario.plugin.api.activity.ShardActivity;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

public class PluginResource implements IPluginResource {

    private final static String TAG = "PluginResource";
    /**
     * Package name read from the plugin APK manifest, not from the descriptor.
     */
    String packageName;
    /**
     * Built over this plugin's own AssetManager, so resource ids resolve against the plugin APK.
     */
    Resources res;

    AssetManager asset;

    protected PluginResource(String packageName, Resources res,
            AssetManager asset) {
        Log.i(TAG, String.format("初始化PluginResource. packageName=%s Resource=%s AssetManager=%s", packageName, res, asset));
        this.packageName = packageName;
        this.res = res;
        this.asset = asset;
    }

    public InputStream openRawResource(int resId) {
        return res.openRawResource(resId);
    }

    public byte[] getRawResource(int resId) {
        InputStream c = this.openRawResource(resId);
        try {
            int size = c.available();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(
                    size <= 0 ? 4096 : size);
            byte[] buf = new byte[4096];
            int i;
            while ((i = c.read(buf)) != -1) {
                bos.write(buf, 0, i);
            }
            c.close();
            return bos.toByteArray();
        } catch (Exception e) {
            // Any read failure yields an empty array rather than an exception.
            return new byte[0];
        }
    }

    @Override
    public Resources getResources() {

        return res;
    }

    @Override
    public AssetManager getAssets() {
        return asset;
    }

    @Override
    public View inflate(Context context, int resource, ViewGroup root, boolean attachToRoot) {
        // The activity is given this resource set before LayoutInflater runs. Any other kind of
        // context throws before inflation.
        if (context instanceof ShardActivity) {
            ((ShardActivity) context).setOverrideResources(this);
        } else {
            throw new RuntimeException("不是ShardActivity实例");
        }
        return LayoutInflater.from(context).inflate(resource, root, attachToRoot);
    }

    public static IPluginResource createOrGetResource(PluginDescription plugin) {

        // The cache key is the plugin id alone, so a later version with the same id receives the
        // instance that was cached first.
        IPluginResource pluginResource = HOLDER.getImpl(plugin.getPluginId());
        if (pluginResource == null) {

            Log.i(TAG, "创建插件对应的Resource" + plugin.toString());
            String pluginRepoStr = PluginUtil.getPluginRepoPath();
            File repoFile = new File(pluginRepoStr);
            if (!repoFile.isDirectory()) {
                throw new RuntimeException(String.format("插件 %s对应的Repo路径 %s不存在",
                        plugin.getPluginId(), pluginRepoStr));
            }

            File pluginVersionFile = new File(repoFile,
                    plugin.getPluginId() + File.separator + plugin.getVersion());
            // For example, id "x", version "2" and md5 "m" give repo/x/2/m.apk. An empty md5 gives
            // repo/x/2/1.apk.
            File pluginApkFile = new File(pluginVersionFile,
                    TextUtils.isEmpty(plugin.getMd5()) ? "1.apk" : plugin.getMd5() + ".apk");

            if (!pluginApkFile.isFile()) {
                throw new RuntimeException(String.format("插件 %s对应的APK路径 %s不存在",
                        plugin.getPluginId(), pluginApkFile.getAbsolutePath()));
            }

            try {
                // addAssetPath is not part of the public AssetManager API, so it is reached
                // through reflection.
                AssetManager assetManager = AssetManager.class.newInstance();

                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, pluginApkFile.getAbsolutePath());
                // 从插件APK的AndroidManifest.xml中读取包名
                XmlResourceParser xml = assetManager.openXmlResourceParser("AndroidManifest.xml");
                int eventType = xml.getEventType();
                String packageName = null;
                // Walks tokens until the first start tag named manifest. Setting END_DOCUMENT and
                // using continue skips nextToken and leaves the loop immediately after the package
                // attribute is read.
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlResourceParser.START_TAG:
                        String name = xml.getName();
                        if ("manifest".equals(name)) {
                            packageName = xml.getAttributeValue(null, "package");
                            eventType = XmlResourceParser.END_DOCUMENT;
                            continue;
                        }
                        break;
                    }
                    eventType = xml.nextToken();
                }
                xml.close();

                if (packageName == null) {
                    throw new RuntimeException("package 不在 AndroidManifest.xml 里 [" + pluginApkFile + "]");
                }
                // Display metrics and configuration come from the application context registered
                // under "androidContext".
                Context appContext = FeatureRegistryHolder.getFeatureRegisry().queryFeature(
                        "androidContext");
                Resources r = appContext.getApplicationContext().getResources();
                Resources partialRes = new Resources(assetManager, r.getDisplayMetrics(), r.getConfiguration());
                pluginResource = new PluginResource(packageName, partialRes, assetManager);

            } catch (Exception e) {
                // RuntimeExceptions, including the missing-package one above, propagate unchanged.
                // Checked reflection and parser exceptions are wrapped.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new RuntimeException(e);
            }
            // The resource is cached only after it has been created successfully, so a failed
            // attempt leaves no entry and the next call tries again.
            HOLDER.getImplMap().put(plugin.getPluginId(), pluginResource);
        }

        return pluginResource;
    }

    @Override
    public IPluginResource getResource(String featureName) {
        // Finds the plugin that owns the feature, then returns or creates that plugin's resources.
        PluginDescription plugin = PluginUtil.getPluginByFeatureName(featureName);

        return createOrGetResource(plugin);
    }

    @Override
    public IPluginResource getResource(Class<?> plugin) {
        ClassLoader classloader = plugin.getClassLoader();
        // Only classes loaded by a plugin class loader qualify. Their canonical name is then used
        // as the feature name for the lookup.
        if (!(classloader instanceof IPluginClassLoader)) {
            throw new RuntimeException(plugin + "不在插件内");
        }
        return getResource(plugin.getCanonicalName());
    }

}
