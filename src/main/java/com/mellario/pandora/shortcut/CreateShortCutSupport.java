/*
 * Periodically asks the server whether launcher shortcuts should be created, then creates them
 * subject to local limits. The constructor starts a Timer that ticks every three minutes after a
 * 20-second delay. A tick fires checkShortCut only once a day has passed by both the in-memory and
 * the persisted check time, and checkShortCut sends CheckShortCutReq through the shared protocol
 * stack. On a status-1 reply past the first-boot delay, createShortCut runs each named app through
 * a 15-day throttle, then the plugin-file, existing-shortcut and trusted-app checks, before
 * installing it. SharedPreferences holds the per-app create times and the last check time, and
 * each outcome is uploaded as JSON through ShortCutLogReporter.
 */
package com.mellario.pandora.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.mellario.android.httpclient.ext.IProtocolResponseListener;
import com.mellario.android.httpclient.ext.ProtocolStackImpl;
import org.json.JSONException;
import org.json.JSONObject;
import com.mellario.android.log4j.Logger;
import com.mellario.android.log4j.LoggerFactory;
import com.mellario.appstore.R;
import com.mellario.appstore.activity.LogoActivity;
import com.mellario.commons.codec.bean.AbsOutPacket;
import com.mellario.gamecenter.ShortcutMemoryHelper;
import com.mellario.gamecenter.activity.GameStoreLogoActivity;
import com.mellario.pandora.event.ShortCutEvent;
import com.mellario.pandora.signature.AppSignatureVerifier;
import com.mellario.pandora.signature.AssetUtil;
import com.mellario.plugin.api.biz.ContainerInfo;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.api.util.PropertyUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 检查并创建快捷入口
 * 
 * 
 */
public class CreateShortCutSupport {

	private static final Logger LOG = LoggerFactory
			.getLog("CreateShortCutSupport");

	Integer createCount = null;

	private Context context;
	private int clientVer;

	private ShortCutLogReporter logReporter;

	/**
	 * Suffix appended to the app name, so each app has its own key, for example
	 * "appstore_last_create_shortcut_time".
	 */
	private final String lastCreateTimeKey = "_last_create_shortcut_time";

	/**
	 * Persisted time of the last successful check reply, written by saveCheckTime and read by
	 * canCheckShortCut.
	 */
	private final String lastCheckTimeKey = "last_check_shortcut_time";

	private SharedPreferences preferences;
	
	/**
	 * Relative path; ProtocolStackProvider's URL generator prefixes it with the protocol address.
	 */
	private String checkShortCutPath = "/pandora/checkshortcut";
	
    private Timer timer = null;
    
    /**
     * Held in memory only and starting at 0, so the first timer tick of each instance passes the
     * one-day gate.
     */
    private long lastCheckTime = 0;

	/**
	 * preferences and logReporter are set before startPeriodicCheck, because the timer task reads
	 * and reports through them.
	 */
	public CreateShortCutSupport(Context context, int clientVer) {
		this.context = context;
		this.clientVer = clientVer;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		LOG.debug("初始化CreateShortCutSupport");
		logReporter = new ShortCutLogReporter(context, clientVer);
		this.startPeriodicCheck();
	}

	/**
	 * The session id is loaded from the root context's "session_id" preference when
	 * ContainerInfo.sessionId is empty, and cached there for later requests. The channel falls
	 * back to a fixed id when the asset string is empty.
	 */
	private AbsOutPacket buildCheckShortCutReq() {
		if (StringUtils.isEmpty(ContainerInfo.sessionId)) {
			Context rootContext = PluginUtil.getRootContext();
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(rootContext);
			ContainerInfo.sessionId = pref.getString("session_id", "");
		}
		CheckShortCutReq req = new CheckShortCutReq();
		req.setSessionId(ContainerInfo.sessionId);
		if (StringUtils.isEmpty(AssetUtil.readAssetString(context))) {
			req.setChannelId("0_mellario1_");
		} else {
			req.setChannelId(AssetUtil.readAssetString(context));
		}
		req.setStoreId(AssetUtil.readAssetInt(context));
		req.setClientVer(clientVer);
		// 标识设置为appstore
		req.setMainApp("appstore");
		// 市场包名设置
		req.setPackName(context.getPackageName());
		LOG.debug("CheckShortCutReq = " + req);
		return req;
	}

	public void checkShortCut() {
		// The reply arrives in the listener below, and handleCheckShortCutResp does the actual
		// work.
		ProtocolStackImpl protocolStack = ProtocolStackProvider.getProtocolStack();
		protocolStack.sendRequest(checkShortCutPath, buildCheckShortCutReq(), 5,
				null, new IProtocolResponseListener() {
					@Override
					public void onSuccess(Object data, Object response) {
						handleCheckShortCutResp(data,
								(CheckShortCutResp) response);
					}

					@Override
					public void onFail(Object data, int statusCode,
							Throwable exception) {
						// A failed request does not save the check time, but the in-memory
						// lastCheckTime already blocks another try for a day.
						LOG.warn("获取CheckShortCut失败");
					}

					public void handleCheckShortCutResp(Object data,
							CheckShortCutResp response) {
						LOG.debug("获得CheckShortCut返回,resp=" + response);
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(context);
						// Defaults to 0 when no first boot time was stored, so the delay test then
						// compares against the epoch and passes.
						Long firstBootTime = preferences.getLong(
								"first_boot_time", 0);
						int status = response.getShortCutStatus();
						// Any status other than 1 creates and reports nothing, yet still saves the
						// check time below.
						if (status == 1) {
							// Example: firstBootTime 1,000,000 and a delay of 600,000 allow
							// creation once the clock reaches 1,600,000 ms.
							if ((firstBootTime + response.getCreateDelayTime()) <= System
									.currentTimeMillis()) {
								// 首次启动后已超过延后时间，逐个创建入口
								if (null != response.getAppNames()) {
									ArrayList<String> list = response
											.getAppNames();
									// Apps are handled one by one, and each gets its own throttle,
									// checks and report.
									for (String appName : list) {
										createShortCut(appName);
									}
								} else {
									LOG.error("resp appnames 为空");
								}
							} else {
								LOG.debug("未到首次创建快捷入口时间，不创建");
								// A missing app name list is reported as "null", as the branch above
								// allows it.
								reportNoCreate(String.valueOf(response.getAppNames()), 5);
							}
						}
						// 保存最后检查时间
						saveCheckTime();
					}
				}, false);
	}

	/**
	 * 启动一个定时器来定时检查创建快捷方式
	 * 一天检查一次，每3分钟检查一下时间戳
	 */
    private final void startPeriodicCheck() {
        // Only the constructor calls this, so each instance gets one timer.
        if (this.timer == null) {
            synchronized (this) {
                this.timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Example: the first tick comes 20 s after construction with lastCheckTime
                        // 0, so it runs. Later ticks, 3 minutes apart, are skipped until
                        // 86,400,000 ms have passed. lastCheckTime is set before the persisted
                        // check, so even a refused attempt waits a full day.
                        if (System.currentTimeMillis() - lastCheckTime >= 86400000L) { // 时间过一天以上
                            lastCheckTime = System.currentTimeMillis();
                            // The persisted gate also covers checks made by an earlier process,
                            // which the in-memory time cannot see.
                            if (!canCheckShortCut()) {
                                LOG.debug("离上次创建快捷方式的时间不太近，不再联网检查创建快捷方式!");
                                return;
                            }
                            // Runs on the Timer thread; the request itself completes through the
                            // listener.
                            checkShortCut();
                        }
                    }
                }, 20*1000, 3*60*1000);
            }
        }
    }

	/**
	 * 创建快捷入口
	 * 
	 * @param appName
	 */
	private void createShortCut(String appName) {
		LOG.debug("准备创建快捷入口");
		String shortCutName = "";
		Class shortCutClazz = null;
		int iconId = 0;
		// 保存可以检查更新
		saveCanCheckUpdate();
		// 发送创建快捷检查标记
		EventBus.getDefault().post(new ShortCutEvent());
		// 判断是否可以创建快捷入口
		if (!canCreateShortCut(appName)) {
			LOG.debug(appName+"离上次创建快捷方式的时间不太近，不再创建");
			reportNoCreate(appName, 2);
			return;
		}
		
		if(!pluginExists(appName)) {
			LOG.debug(appName + "对应的插件不存在，不能创建入口");
			reportNoCreate(appName, 4);
			return;
		}
		
		// The existence and trusted-app checks run only for "appstore" and "gamecenter", each with
		// its own label, activity, icon and trusted package name.
		if (appName.equals("appstore")) {
			shortCutName = context.getString(R.string.launcher_store_icon_name);
			shortCutClazz = LogoActivity.class;
			iconId = R.drawable.ic_launcher;
			//判断是否存在
			if(shortCutExists(context, shortCutName)) {
				reportNoCreate(appName, 3);
				LOG.debug("快捷入口已经存在,shortCutName=" + shortCutName);
				return;
			}
			//是否有受信应用，如果有了就不创建
			if(AppSignatureVerifier.hasTrustedApp(context, "appstore")) {
				reportNoCreate(appName, 1);
				return;
			}
		}

		if (appName.equals("gamecenter")) {
			shortCutName = context.getString(R.string.launcher_gameStore_icon_name);
			shortCutClazz = GameStoreLogoActivity.class;
			iconId = R.drawable.launcher;
			//判断是否存在
			if(shortCutExists(context, shortCutName)) {
				reportNoCreate(appName, 3);
				LOG.debug("快捷入口已经存在,shortCutName=" + shortCutName);
				return;
			}
			//是否有受信应用，如果有了就不创建
			if(AppSignatureVerifier.hasTrustedApp(context, "com.mellario.opensky.androidho")) {
				reportNoCreate(appName, 1);
				return;
			}
		}

		// After installing, the create time is stored, ACTION_TYPE 1 is reported, and a result
		// check is scheduled 5 s later.
		ShortcutMemoryHelper.installShortcutWithIcon(context,
				shortCutClazz, shortCutName, iconId);
		LOG.debug(String.format("创建快捷入口 %s成功", shortCutName));
		//存入创建时间
		saveCreateTime(appName);
		//汇报正在创建快捷入口
		reportCreated(appName);
		//5s后校验快捷入口
		verifyShortCutLater(shortCutName, appName);
	}
	
	/**
	 * Builds an ACTION_TYPE 2 record with the reason code, with CREATE_RESULT set to the string
	 * "-1".
	 */
	private void reportNoCreate(String appName, int reason) {
		try {
			JSONObject content = new JSONObject();
			content.put("ACTION_TYPE", 2);
			content.put("NO_CREATE_REASON", reason);
			content.put("CREATE_RESULT", "-1");
			content.put("MAIN_APP", PropertyUtil.getMainApk());
			content.put("SHORT_CUT_APP", appName);
			logReporter.uploadLog(content.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_TYPE 1 marks that installation was requested; the actual result follows later as
	 * ACTION_TYPE 3.
	 */
	private void reportCreated(String appName) {
		try {
			JSONObject content = new JSONObject();
			content.put("ACTION_TYPE", 1);
			content.put("NO_CREATE_REASON", "-1");
			content.put("CREATE_RESULT", 0);
			content.put("MAIN_APP", PropertyUtil.getMainApk());
			content.put("SHORT_CUT_APP", appName);
			logReporter.uploadLog(content.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_TYPE 3 carries the verified result: 1 if the launcher lists the shortcut, 2 if not.
	 */
	private void reportCreateResult(String appName, int result) {
		try {
			JSONObject content = new JSONObject();
			content.put("ACTION_TYPE", 3);
			content.put("NO_CREATE_REASON", "-1");
			content.put("CREATE_RESULT", result);
			content.put("MAIN_APP", PropertyUtil.getMainApk());
			content.put("SHORT_CUT_APP", appName);
			logReporter.uploadLog(content.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建快捷方式5s后校验
	 */
	private void verifyShortCutLater(final String shortCutName, final String appName) {
		// A new Timer thread per verification; it is cancelled once it has fired.
		final Timer tm = new Timer();
		// Runs once after 5000 ms, and tm.cancel then ends the timer's thread.
		tm.schedule(new TimerTask() {
			@Override
			public void run() {
				if (shortCutExists(context, shortCutName)) {
					LOG.debug("存在快捷入口 " + shortCutName);
					reportCreateResult(appName, 1);
				} else {
					LOG.debug("不存在快捷入口 " + shortCutName);
					reportCreateResult(appName, 2);
				}
				tm.cancel();
			}
		}, 5000);
	}
	
	/**
	 * Looks for the plugin description file under files/repo. For "appstore" the file is
	 * "plugin.description"; for others the app name is prefixed with no separator, for example
	 * "gamecenterplugin.description".
	 */
	private boolean pluginExists(String appName) {
		String name = "";
		if(appName.equals("appstore")) {
			name = "plugin.description";
		} else {
			name = appName + "plugin.description";
		}
		String pluginPath = context.getFilesDir() + File.separator + "repo" + File.separator + name;
		File file = new File(pluginPath);
		if(file.exists()) {
			return true;
		} else {
			LOG.debug("插件路径不存。path="+pluginPath);
			return false;
		}
	}

	/**
	 * 保存创建时间
	 */
	private void saveCreateTime(String appName) {
        // commit writes synchronously, so the time is already stored when reportCreated runs.
        // Without preferences nothing is stored, and canCreateShortCut refuses anyway.
        if (this.preferences != null) {
            this.preferences.edit()
					.putLong(appName + lastCreateTimeKey, System.currentTimeMillis())
					.commit();
            LOG.debug("存入当前创建快捷方式时间");
        }
	}

	/**
	 * 保存最后一次检查时间
	 */
	private void saveCheckTime() {
        if (this.preferences != null) {
            this.preferences.edit()
					.putLong(lastCheckTimeKey, System.currentTimeMillis())
					.commit();
            LOG.debug("保存检查快捷方式时间");
        }
	}
	
	/**
	 * 保存可以检查更新
	 */
	private void saveCanCheckUpdate() {
        // Set to true whenever createShortCut starts, whether or not a shortcut follows.
        if (this.preferences != null) {
            this.preferences.edit().putBoolean("can_check_plugin_update", true).commit();
            LOG.debug("保存允许检查插件更新");
        }
	}

	private boolean canCreateShortCut(String appName) {
		if (this.preferences != null) {
			Long lastCreateTime = preferences.getLong(appName + lastCreateTimeKey, 0);
			// 15 days is 1,296,000,000 ms; an app never created reads 0 and passes. Null
			// preferences always refuse creation.
			if (System.currentTimeMillis() - lastCreateTime > 15 * 86400000L) { // 是否过去15天
				LOG.debug(appName+"允许创建快捷方式");
				return true;
			}
		} 
		return false;
	}
	
	private boolean canCheckShortCut() {
		if (this.preferences != null) {
			// A missing key reads 0, so the first check ever is allowed.
			Long savedCheckTime = preferences.getLong(lastCheckTimeKey, 0);
			// Strict greater-than, so exactly 24 h is still refused.
			if (System.currentTimeMillis() - savedCheckTime > 86400000L) { // 是否过去一天
				LOG.debug("允许检查快捷方式");
				return true;
			}
		}
		return false;
	}

	/**
	 * Queries the launcher's favorites provider for rows whose title equals the name. The
	 * launcher2 URI is used from FROYO (API 8) on, and the older one before that. It returns true
	 * if at least one row exists, false for a null or empty cursor, and closes the cursor on both
	 * paths.
	 */
	public static boolean shortCutExists(Context context, final String shortCutName) {
		LOG.debug("检查快捷入口是否存在:" + shortCutName);
		String authority = "content://com.android.launcher.settings/favorites?notify=true";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			authority = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri contentUri = Uri.parse(authority);
		final ContentResolver cr = context.getContentResolver();
		final Cursor c = cr.query(contentUri,
				null, "title=?",
				new String[] { shortCutName }, null);
		if (c != null && c.moveToFirst()) {
			c.close();
			return true;
		}
		if (c != null) {
			c.close();
		}
		return false;
	}

}
