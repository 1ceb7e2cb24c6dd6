/*
 * Hosts one plugin-supplied Fragment, chosen by the "_fragment_" intent extra or
 * PluginConfig.defaultFragment. onCreate waits for the plugin container, then installs the owning
 * plugin's class loader, resources, assets and theme (served by the getter overrides), takes the
 * fragment from IFragmentInstancePool and places it in the window content. Menu, back, touch and
 * activity-result callbacks go to the fragment when it implements the matching listener interface.
 * Each instance is pushed onto ActivityStack in onCreate and removed in finish and onDestroy;
 * startup states that cannot recover kill the whole process.
 */
package com.mellario.plugin.api.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;

import com.mellario.plugin.api.IBackPressedListener;
import com.mellario.plugin.api.IDispatchTouchEventListener;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.IOnActivityResult;
import com.mellario.plugin.api.IOnTouchEventListener;
import com.mellario.plugin.api.IOptionsMenuListener;
import com.mellario.plugin.api.IPluginClassLoader;
import com.mellario.plugin.api.IPluginResource;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.fragment.FGUtil;
import com.mellario.plugin.api.theme.IDynamicTheme;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;

public class ShardActivity extends FragmentActivity {
    private static final String TAG = ShardActivity.class.getSimpleName();

    private AssetManager assetManager;
    private Resources resources;
    private Resources.Theme theme;
    /**
     * Set only through setOverrideResources; while non-null, its resources and assets replace the
     * activity's own.
     */
    private IPluginResource overrideResource;
    private IPluginClassLoader classLoader;
    /**
     * Null until onCreate takes it from the pool, and instanceof is false on null, so every
     * forwarding callback falls back to default behaviour until then.
     */
    private Fragment fragment;

    public IPluginResource getOverrideResources() {
        return overrideResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        String fragmentName = in.getStringExtra("_fragment_");
        if (TextUtils.isEmpty(fragmentName)) {
            Log.e(TAG, "FragmentName为空,使用默认的Fragment");
            fragmentName = PluginConfig.defaultFragment;

            // The activity must call super.onCreate before returning from onCreate, so each early
            // exit calls it with null before exitApplication.
            if ( fragmentName == null || "".equals( fragmentName ) ) {
                super.onCreate(null);
                exitApplication();
                return;
            }
        }

        Log.i(TAG, "FragmentName为" + fragmentName);

        // 检查插件容器是否准备好了
        if (!(FeatureRegistryHolder.getFeatureRegisry() != null
            && FeatureRegistryHolder.getFeatureRegisry().queryFeature(IFragmentInstancePool.class) != null)) {
            // On failure, waitAndLaunchFragment has already called super.onCreate and
            // exitApplication itself.
            if (waitAndLaunchFragment() == false) {
                Log.i(TAG, "退出当前的Activity。Fragment=" + fragmentName);
                finish();
                return;
            }
        }

        IFragmentInstancePool fragmentPool = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IFragmentInstancePool.class);
        if (fragmentPool == null) {
            Log.i(TAG, "fragmentPool仍然为空，退出");
            super.onCreate(null);
            exitApplication();
            return;
        }


        // 设置当前的运行加载类环境
        setRuntimeClassLoader(fragmentName);


        // 从池里取fragmentName
        fragment = fragmentPool.getFragment(fragmentName);
        // 设置当前皮肤信息
        setDynamicTheme();

        // 将当前Activity压入栈
        setCurrentActivity();

        // setRuntimeClassLoader has already installed the plugin loader and resources before the
        // pool lookup, and the theme is set before super.onCreate. With activityRebuild on, the
        // saved state goes to FragmentActivity so it can restore its fragments.
        if( PluginConfig.activityRebuild ){
            super.onCreate( savedInstanceState );
        }
        else{
            super.onCreate( null );
            // Otherwise a system rebuild is refused: the saved bundle is merged into the intent, a
            // fresh activity for the same fragment is started through FGUtil, and this one
            // finishes without adding the fragment.
            if( savedInstanceState != null ){
                Log.i( TAG , "系统试图重建Acitivity.Fragment为" + fragment );
                in.putExtras( savedInstanceState );

                FGUtil.launchActivity(this, in, fragmentName );
                finish();
                return;
            }
        }
        // 加载fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * 等待插件容器启动，超时则退出应用
     *
     * @return 插件容器是否已启动完毕
     */
    private boolean waitAndLaunchFragment() {
        // 检查所有插件是否启动完毕

        if ( FeatureRegistryHolder.getFeatureRegisry() != null ) {
            // Fast path: returns at once if the container already reports all plugins started.
            PluginStateNotifySupport impl = FeatureRegistryHolder
                    .getFeatureRegisry().queryFeature(PluginStateNotifySupport.class);

            if ( impl != null && impl.isAllPluginsStarted() ) {
                return true;
            }
        }

        boolean finishState = false;

        Log.i(TAG, "当前插件启动状态为:"+ PluginUtil.PluginsBooted+". 正在启动状态为"+PluginUtil.PluginsBooting);

        while (true) {
            PluginUtil.exceptionBoot = true;

            // The container is neither booted nor booting, so it is given time to start before
            // giving up.
            if (PluginUtil.PluginsBooted == false
                   && PluginUtil.PluginsBooting == false) {
                // 当前插件容器都没有启动，那么给它时间去启动，如果超时了，就退出
                if (PluginConfig.waitStartTryTime < PluginConfig.waitStartRetryTime) {
                    // These counters are static on PluginConfig and are not reset here, so the
                    // budget is shared by every call and every instance. With waitStartRetryTime
                    // at 4, this phase sleeps at most 4 × 500 ms = 2 s over the process lifetime.
                    PluginConfig.waitStartTryTime++;
                    SystemClock.sleep(500);
                    continue;
                }
                break;
            }

            // 插件容器正在启动或已启动完毕
            if (PluginConfig.waitBootingTryNum >= PluginConfig.waitBootingRetryNum) {
                break;
            }

            if (FeatureRegistryHolder.getFeatureRegisry() != null) {
                PluginStateNotifySupport impl = FeatureRegistryHolder
                        .getFeatureRegisry().queryFeature(
                                PluginStateNotifySupport.class);

                if (impl != null && impl.isAllPluginsStarted()) {
                    Log.i(TAG, "插件容器启动成功");
                    finishState = true;
                    break;
                }
            }
            Log.i(TAG, "插件容器没有启动，继续等待");
            PluginConfig.waitBootingTryNum++;
            SystemClock.sleep(200);
        }

        // A timeout in either phase ends with super.onCreate(null), then exitApplication.
        if (finishState) {
            return true;
        }

        // 超时了
        super.onCreate(null);
        exitApplication();
        return false;
    }

    /**
     * Passing null reverts getResources, getAssets and getTheme to the activity's own. On the
     * first call the copied theme comes from super.getTheme(), because theme is still null.
     */
    public void setOverrideResources(IPluginResource pluginResource) {
        overrideResource = pluginResource;
        if (pluginResource == null) {
            resources = null;
            assetManager = null;
            theme = null;
        } else {
            resources = pluginResource.getResources();
            assetManager = pluginResource.getAssets();
            Resources.Theme rscTheme = pluginResource.getResources().newTheme();
            rscTheme.setTo(this.getTheme());
            theme = rscTheme;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs after the fragment in every case.
        if (fragment instanceof IOnActivityResult) {
            ((IOnActivityResult) fragment).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ClassLoader getClassLoader() {
        // Null before setRuntimeClassLoader succeeds, or when no IPluginClassLoader is registered
        // for the plugin.
        if (classLoader == null) {
            return super.getClassLoader();
        }

        return classLoader.getSelf();
    }

    @Override
    public AssetManager getAssets() {
        if (assetManager == null) {
            return super.getAssets();
        }
        return assetManager;
    }

    @Override
    public Resources getResources() {
        if (resources == null) {
            return super.getResources();
        }
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme == null) {
            return super.getTheme();
        }
        return theme;
    }

    /**
     * Calls waitAndLaunchFragment again, which returns quickly once all plugins report started. A
     * missing plugin description or resource for the name throws; onCreate ignores the boolean
     * result.
     */
    private boolean setRuntimeClassLoader(String fragmentName) {
        boolean invoked = true;

        if (waitAndLaunchFragment()) {
            PluginDescription pluginByFeatureName = PluginUtil.getPluginByFeatureName(fragmentName);

            if (pluginByFeatureName == null) {
                throw new RuntimeException(String.format(
                        "ShardActivity里setRuntimeClassLoader获取不到feature:%s对应的插件信息", fragmentName));
            }
            classLoader = IPluginClassLoader.HOLDER.getImpl(pluginByFeatureName.getPluginId());
            IPluginResource impl = IPluginResource.HOLDER.getImpl(pluginByFeatureName.getPluginId());
            if (impl == null) {
                throw new RuntimeException("Fragment[" + getClass().getCanonicalName() + "]找不到对应的pluginResource");
            }
            setOverrideResources(impl);
            Log.d(TAG, "Fragment[" + fragmentName + "] 对应的PluginResource为" + impl);

        } else {
            invoked = false;
        }

        return invoked;
    }

    /**
     * Forces Theme_Light_NoTitleBar onto getTheme(), which is the plugin theme once override
     * resources are set. An IDynamicTheme fragment then applies its own theme on top.
     */
    private void setDynamicTheme() {
        // 默认都是用当前的Theme
        getTheme().applyStyle(android.R.style.Theme_Light_NoTitleBar, true);
        if (fragment instanceof IDynamicTheme) {
            ((IDynamicTheme) fragment).setTheme(this);
        }
    }

    private void setCurrentActivity() {
        ActivityStack.getActivityStack().push(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment's answer replaces super's, which is then not called.
        if (fragment instanceof IOptionsMenuListener) {
            return ((IOptionsMenuListener) fragment).onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // A listening fragment fully owns back handling, and the default is skipped.
        if (fragment instanceof IBackPressedListener) {
            ((IBackPressedListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = false;
        // The fragment sees the event first; a true result consumes it.
        if (fragment instanceof IOnTouchEventListener) {
            handle = ((IOnTouchEventListener) fragment).onTouchEvent(event);
        }
        if (handle) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment acts as a gate: true lets normal dispatch continue, false drops the event
        // and reports it unconsumed.
        if (fragment instanceof IDispatchTouchEventListener) {
            return ((IDispatchTouchEventListener) fragment).dispatchTouchEvent(ev) ? super.dispatchTouchEvent(ev)
                    : false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getActivityStack().finish(this);
    }

    @Override
    public void finish() {
        // Removal happens before super.finish, so exitApplication's later finishAll deals only
        // with the other activities.
        ActivityStack.getActivityStack().remove(this);
        super.finish();
    }

    @Override
    public String toString() {
        if (fragment != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("ShardActivity [ fragment=");
            sb.append(fragment.getClass().getName());
            sb.append("]");
            return sb.toString();
        }
        return super.toString();
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Finishes this activity, then every activity on ActivityStack, then kills the current process
     * and exits the VM.
     */
    private void exitApplication() {
        this.finish();
        ActivityStack.getActivityStack().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
