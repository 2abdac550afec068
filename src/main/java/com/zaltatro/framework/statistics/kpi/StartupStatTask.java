/*
 * Reports an app start as statistics type 41 to the general statistics address as a GET, binding
 * to the application context instead of one supplied by the caller. initParams fills mParams with
 * the encrypted IMEI, version, platform, crash time, a signature m, the first-start flag, the app
 * UUID, the CSO type, the patch id and plugin versions. canSend allows the report in every case.
 * As in the crash-type task, disableOffline and ignoreNetMode both return true.
 */
package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.android.support.patch.PatchUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.CsoUtils;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.StringUtils;

public class StartupStatTask extends BaseStatisticsTask {
	/**
	 * Sent verbatim, with no URL encoding, unlike the crash time in the crash-type report.
	 */
	private String crashTime;
	private boolean isAppFirstStart;

	/**
	 * Uses KGCommonApplication.getAppContext(), so the application context must already exist when
	 * this is constructed.
	 */
	public StartupStatTask(String crashTime, boolean isAppFirstStart) {
		super(KGCommonApplication.getAppContext());
		this.crashTime = crashTime;
		this.isAppFirstStart = isAppFirstStart;
	}

	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String imei = StringUtils.encrypt(softInfo.getImei()).toString();
		String ver = softInfo.getVersion();
		String plat = softInfo.getPlatform();
		String type = "41";
		// A null crashTime is sent as an empty posttime.
		String posttime = crashTime != null ? crashTime : "";

		Encryption encryption = new Encryption();
		// Same signature scheme as the crash-type report: the MD5 of the encrypted IMEI, the
		// version and a fixed suffix, in that order.
		String m = encryption.getMd5((imei + ver + "SIGN_SALT_PLACEHOLDER"));

		mParams.put("imei", imei);
		mParams.put("ver", ver);
		// The platform goes under platid here, where the crash-type report uses plat.
		mParams.put("platid", plat);
		mParams.put("type", type);
		mParams.put("posttime", posttime);
		mParams.put("m", m);
		if (isAppFirstStart) {
			mParams.put("isfirst", "1");
		} else {
			mParams.put("isfirst", "0");
		}
		// extra_m is always sent, and always empty.
		mParams.put("extra_m", "");
		// uuid comes from the SettingPrefs singleton.
		mParams.put("uuid", SettingPrefs.getInstance().getAppUuid());
		mParams.put("cso_type", String.valueOf(CsoUtils.getCsoType()));
		mParams.put("patchid", PatchUtils.getPatchId());
	    // One pair for each listed plugin, keyed by the plugin's name and holding its version as
	    // text. These are the same eight plugins, in the same order, as in both crash reports.
	    mParams.put(net.jaltador.small.PluginApp.MODULEGAME.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEGAME)).toString());
	    mParams.put(net.jaltador.small.PluginApp.ANDROIDFANXING.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDFANXING)).toString());
	    mParams.put(net.jaltador.small.PluginApp.ANDROIDKTV.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.ANDROIDKTV)).toString());
	    mParams.put(net.jaltador.small.PluginApp.MODULEFM.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEFM)).toString());
	    mParams.put(net.jaltador.small.PluginApp.MODULEDLNA.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULEDLNA)).toString());
	    mParams.put(net.jaltador.small.PluginApp.MODULENETWORKTEST.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULENETWORKTEST)).toString());
	    mParams.put(net.jaltador.small.PluginApp.MODULERINGTONE.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULERINGTONE)).toString());
	    mParams.put(net.jaltador.small.PluginApp.MODULETRANSFER.getPluginName(), new StringBuilder().append(net.jaltador.small.Small.getPluginVersion(net.jaltador.small.PluginApp.MODULETRANSFER)).toString());
		// pluginver is the cached version held by DexLoader.
		mParams.put("pluginver",net.jaltador.small.internal.DexLoader.getCachedVersion());
	}

	public boolean canSend() {
		return true;
	}

	public void doWithResult(byte[] datas) {
	}

	public void onFaile(String errMsg) {
	}

	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	public ConfigKey getConfigKey() {
		return ConfigKeys.STATISTICS_URL;
	}

	public String getRequestType() {
		return "GET";
	}
	
	protected boolean disableOffline() {
		return true;
	}

	protected boolean ignoreNetMode() {
		return true;
	}

}
