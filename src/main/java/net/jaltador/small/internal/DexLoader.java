/*
 * Checks whether a plugin's code is already usable by resolving one known class from it, and
 * starts an asynchronous load through Small when it is not, saving a per-process flag for that
 * plugin. A lazily created singleton with synchronized methods serves the two load entry points.
 * loadPlugin hands its miss case to combineDex, so both paths report through the same listener.
 * Static helpers also report free internal storage in kilobytes and a cached two-digit hex version
 * taken from one plugin's version number.
 */
package net.jaltador.small.internal;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dex.DexLoadPrefs;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;

import net.jaltador.small.PluginApp;
import net.jaltador.small.Small;
import net.jaltador.small.Small.LoadListener;

public class DexLoader {
	private static DexLoader instance;
	private Context context;
	private ArrayList<String> plugins = new ArrayList<String>();


	private static String TAG = "DEX";

	@SuppressWarnings("unused")
	private DexLoader(Context context) {
		this.context = KGCommonApplication.getContext();
	}

	public static synchronized DexLoader getInstance(Context context) {
		if (instance == null) {
			instance = new DexLoader(context);
		}
		return instance;
	}

	/**
	 * Resolves the plugin's probe class, and success fires onLoadSuccess at once. Any exception
	 * falls through to the async load, including the one from an empty class name for an unlisted
	 * plugin.
	 */
	public synchronized void combineDex(PluginApp plugin, LoadListener loadListener){
		String jarName = plugin.getPluginName();
		DebugLog.logError(TAG, "beforecombineDex " + jarName);
		String className = "";
		try {
			className = getPluginClassName(plugin);
			Class.forName(className);
			if(loadListener != null){
				loadListener.onLoadSuccess();
			}

		}catch(Exception e1){
			// Class not yet available: load the plugin and remember it for later loading
			Small.loadPluginAsync(plugin, loadListener);
			// The flag goes into the prefs store that matches the current process; a process that
			// is neither foreground nor support saves nothing.
			if(KGCommonApplication.isForeProcess()){
				DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getContext()).saveFlag(jarName,true);
			}else if(KGCommonApplication.isSupportProcess()){
				DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getContext()).saveFlag(jarName, true);
			}
		}

	}

	/**
	 * Returns true only when the plugin class was already loadable and installPlugin succeeded.
	 * Otherwise an async load is started and the listener hears from that instead.
	 */
	public synchronized boolean loadPlugin(PluginApp plugin,LoadListener loadListener){
		DebugLog.logError(TAG,"----------开始加载插件 " + plugin.getPluginName());
		long startTime = System.currentTimeMillis();
		String className = "";
		boolean resultForce = false;
		className = getPluginClassName(plugin);
		try {
			Class.forName(className);
			resultForce = true;
		} catch (Exception e) {
			combineDex(plugin, loadListener);
		}
		// Even when the class resolves, the plugin counts as loaded only if CommonServiceUtil also
		// reports it loaded.
		boolean resultBackGround = CommonServiceUtil.isPluginLoaded(plugin);
		if(resultForce && resultBackGround){
			if(loadListener != null){
				loadListener.onLoadSuccess();
			}
			return true;
		}else{
			if(resultForce){
				Small.loadPluginAsync(plugin, loadListener);
			}
			DebugLog.logError(TAG,"----------加载插件结束 " + plugin.getPluginName() + " 耗时 " + (System.currentTimeMillis() - startTime));
			return false;
		}
	}


	/**
	 * Maps each known plugin to one class that lives in its code, used to probe whether that code
	 * can be loaded. Unknown plugins get an empty string, which Class.forName rejects.
	 */
	private String getPluginClassName(PluginApp plugin){
		String className = "";
		if(PluginApp.ANDROIDFANXING.equals(plugin)){
			className = "com.zaltatro.fanxing.widget.PageIndicator";
		}else if(PluginApp.ANDROIDKTV.equals(plugin)){
			className = "com.zaltatro.ktv.android.common.emotion.PageIndicator";
		}else if (PluginApp.MODULEGAME.equals(plugin)){
			className = "com.zaltatro.game.widgets.indicator.PageIndicator";
		}else if(PluginApp.MODULEDLNA.equals(plugin)){
			className = "com.zaltatro.android.dlna.DLNAToolsForKugou";
		}else if(PluginApp.MODULEFM.equals(plugin)){
			className = "com.zaltatro.fm.views.ShadowLinerLayout";
		}else if(PluginApp.MODULERINGTONE.equals(plugin)){
			className = "com.zaltatro.ringtone.model.ColorRingtone";
		}else if(PluginApp.MODULETRANSFER.equals(plugin)){
			className = "com.zaltatro.android.mediatransfer.pctransfer.view.ViewfinderResultPointCallback";
		}else if(PluginApp.MODULENETWORKTEST.equals(plugin)){
			className = "com.zaltatro.networktest.NetworkTestActivity";
		}

		return className;
	}

	/**
	 * Free space on the data partition in kilobytes is available blocks times block size, divided
	 * by 1024; for example, 1000 blocks of 4096 bytes give 4000.
	 */
	public static long getAvailableStorage() {
		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		try{
			DebugLog.logDebug("readSystemSize", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
			DebugLog.logDebug("readSystemSize", "可用的block数目：:" + availCount + ",可用大小:" + availCount * blockSize / 1024 + "KB");
		}catch(Exception e){}
		return availCount*blockSize/1024;
	}



	public static String cachedVersion = null;

	/**
	 * Reads the version once and keeps it in the public static field. Later calls return the
	 * stored value and log it when logcat output is on.
	 */
	public static String getCachedVersion() {

		if(cachedVersion != null){
			if(DebugLog.isLogcatEnabled()){
				DebugLog.logInfoDefault("alex-AllPluginDescription "+cachedVersion);
			}

			return cachedVersion;
		}

		String version = readVersion();
		if (TextUtils.isEmpty(version))
			version = "00";

		cachedVersion = version;

		return cachedVersion;
	}

	public static String readVersion() {
		return toHexVersion(Small.getPluginVersion(PluginApp.ANDROIDFANXING));
	}

	/**
	 * Clamps the version to 0..255, with anything else becoming 0. It then ORs the value into
	 * 0xffffff00 so the hex string always has eight digits, and keeps the last two: 5 gives
	 * "ffffff05" and then "05", and 171 gives "AB" after upper-casing.
	 */
	private static String toHexVersion(int version){
		if (version < 0 || version > 255)
			version = 0;
		return Integer.toHexString((0xffffff00 | version)).substring(6).toUpperCase();
	}
}
