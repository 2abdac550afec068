/*
 * Reports a crash-type event to the configured crash-statistics address as a POST, using the crash
 * type code and crash time supplied by the caller. initParams fills the inherited mParams map, and
 * canSend gates the report: it answers false for debuggable builds, so only non-debuggable
 * installs report. The parameters combine device facts from SoftInfo, a signature m, the channel,
 * a gray-release flag, a first-start flag, the patch id and plugin versions. disableOffline and
 * ignoreNetMode both return true.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.support.patch.PatchUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;

public class CrashTypeTask extends BaseStatisticsTask {
	/**
	 * Numeric crash type, sent as decimal text under the type key.
	 */
	private int crashType;
	/**
	 * Crash time, URL-encoded through EncodeUtils before it is sent as posttime.
	 */
	private String crashTime;
	private boolean isAppFirstStart;
	
	public CrashTypeTask(Context context, int crashType, String crashTime, boolean isAppFirstStart) {
		super(context);
		this.crashType = crashType;
		this.crashTime = crashTime;
		this.isAppFirstStart = isAppFirstStart;
	}

	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	public ConfigKey getConfigKey() {
		return ConfigKeys.CRASH_STATISTICS_URL;
	}

	public String getRequestType() {
		return "POST";
	}

	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		// The encrypted IMEI, not the raw one, feeds both the imei parameter and the signature
		// below.
		String imei = StringUtils.encrypt(softInfo.getImei()).toString();
		String ver = softInfo.getVersion();
		String plat = softInfo.getPlatform();
		String type = String.valueOf(crashType);
		String posttime = EncodeUtils.encode(crashTime);

		String system = softInfo.getSystem();
		String apiver = String.valueOf(softInfo.getApiVersion());

		Encryption encryption = new Encryption();
		// Signature m is the MD5 of the encrypted IMEI, the version string and a fixed suffix,
		// joined in that order. Changing the order or the form of the IMEI changes m.
		String m = encryption.getMd5((imei + ver + "SIGN_SALT_PLACEHOLDER"));

		String model = EncodeUtils.encode(softInfo.getModel());
		String chl = AppInfoUtils.getChannelId(KGCommonApplication.getAppContext());

		mParams.put("imei", imei);
		mParams.put("ver", ver);
		mParams.put("plat", plat);
		mParams.put("type", type);
		mParams.put("posttime", posttime);

		mParams.put("system", system);
		mParams.put("apiver", apiver);
		mParams.put("m", m);

		mParams.put("model", model);
		// A null or empty channel id is sent as an empty string rather than omitted.
		mParams.put("chl", TextUtils.isEmpty(chl) ? "" : chl);
		
		// huidu is 1 for a gray version and 0 otherwise.
		mParams.put("huidu", AppInfoUtils.isGrayVersion() ?  "1" : "0");
		
		// isfirst is always present, as either 1 or 0.
		if (isAppFirstStart) {
			mParams.put("isfirst", "1");
		} else {
			mParams.put("isfirst", "0");
		}
		mParams.put("patchid", PatchUtils.getPatchId());
		DebugLog.logDebug("StatisticsNew", "添加版本号 ");
		 mParams.put(net.jaltador.small.PluginApp.MODULEGAME.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEGAME)).toString());
	     mParams.put(net.jaltador.small.PluginApp.ANDROIDFANXING.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDFANXING)).toString());
	     mParams.put(net.jaltador.small.PluginApp.ANDROIDKTV.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDKTV)).toString());
	     mParams.put(net.jaltador.small.PluginApp.MODULEFM.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEFM)).toString());
	     mParams.put(net.jaltador.small.PluginApp.MODULEDLNA.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEDLNA)).toString());
	     mParams.put(net.jaltador.small.PluginApp.MODULENETWORKTEST.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULENETWORKTEST)).toString());
	     mParams.put(net.jaltador.small.PluginApp.MODULERINGTONE.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULERINGTONE)).toString());
	     mParams.put(net.jaltador.small.PluginApp.MODULETRANSFER.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULETRANSFER)).toString());
		mParams.put("pluginver",net.jaltador.small.internal.DexLoader.getCachedVersion());
		
	}

	/**
	 * Debuggable builds report nothing; every other build logs a debug line and allows the send.
	 */
	public boolean canSend() {
		if (isDebuggable()) {
			return false;
		} else {
			DebugLog.logDebug("StatisticsNew", "-->add CrashTask record");
			return true;
		}
	}

	public void doWithResult(byte[] datas) {
	}

	public void onFaile(String errMsg) {
	}

	/**
	 * Reads FLAG_DEBUGGABLE from this package's own ApplicationInfo. If the package lookup fails,
	 * it prints the stack trace and treats the build as not debuggable, so the crash is still
	 * reported.
	 */
	private boolean isDebuggable() {
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getPackageInfo(mContext.getPackageName(), 0).applicationInfo;
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

	protected boolean disableOffline() {
		return true;
	}

	protected boolean ignoreNetMode() {
		return true;
	}

}
