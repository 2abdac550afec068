package com.zaltatro.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.settings.AppPrefs;
import com.zaltatro.shiqu.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * What the app knows about itself and the device: version and channel (from the package and its
 * manifest), device id, screen and memory, the network as the ConnectivityManager reports it
 * (through NetworkUtils), sampling by percent, and the small dialogs that tell the user that the
 * network is off, on mobile data, or that the app is in offline mode.
 */
public class AppInfoUtils {
	/** The platform name and id sent with the requests. */
	public static final String PLATFORM = "android";
	public static final String PLATFORM_ID = "1";

	/** The manifest meta-data that names the channel, and the channel when there is none. */
	public static final String CHANNEL_META = "channel";
	public static final String DEFAULT_CHANNEL = "0";

	/** The ROM version name, read once by the first caller that needs it. */
	public static String flymeVersionName;

	private static final Random RANDOM = new Random();

	private AppInfoUtils() {
	}

	private static Context app() {
		return KGCommonApplication.getAppContext();
	}

	private static Context of(Object holder) {
		if (holder instanceof Context) {
			return (Context) holder;
		}
		return app();
	}

	/** Called as the main screen starts: turns offline mode on when asked to. */
	public static void init(Activity activity, boolean offline) {
		if (offline) {
			AppPrefs.getInstance().setOfflineMode("OFFLINE_MODE", true);
		}
	}

	// ---- version and channel ----

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = context == null ? null : packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static int getVersionCode() {
		return getVersionCode(app());
	}

	public static String getVersionName(Context context) {
		PackageInfo info = context == null ? null : packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getVersion(Context context) {
		return String.valueOf(getVersionCode(context));
	}

	public static String getAppVersion(Context context) {
		return String.valueOf(getVersionCode(context));
	}

	public static String getAppVersion() {
		return getAppVersion(app());
	}

	public static String getCurrentVersion(Context context) {
		return getVersionName(context);
	}

	public static String getClientVersion(Context context) {
		return String.valueOf(getVersionCode(context));
	}

	public static String getUserAgentPrefix() {
		return getVersionName(app());
	}

	/** The manifest's channel meta-data, else DEFAULT_CHANNEL. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(CHANNEL_META) != null) {
				return String.valueOf(meta.get(CHANNEL_META));
			}
		} catch (Exception e) {
			// no package info: the default channel
		}
		return DEFAULT_CHANNEL;
	}

	public static String getChannelId(Context context) {
		return getChannel(context);
	}

	public static String getCid(Context context) {
		return getChannel(context);
	}

	public static String getPlatform(Context context) {
		return PLATFORM;
	}

	public static String getPlatformName() {
		return PLATFORM;
	}

	public static String getPlatformId(Context context) {
		return PLATFORM_ID;
	}

	public static String getTv1Value(Context context) {
		return getVersionName(context);
	}

	public static boolean isDebugBuild() {
		Context context = app();
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebugMode() {
		return isDebugBuild();
	}

	public static boolean isTestMode() {
		return false;
	}

	public static boolean isGrayVersion() {
		return false;
	}

	public static boolean shouldAlwaysSend() {
		return false;
	}

	public static boolean shouldSendStatis() {
		return false;
	}

	public static boolean isStatisticsForced() {
		return false;
	}

	public static boolean isSamplingBoosted() {
		return false;
	}

	public static boolean useSharedPrefStore() {
		return true;
	}

	/** True when this process was started by another app of the maker (never here). */
	public static boolean wasStartedFromKugou() {
		return false;
	}

	public static SoftInfo getSoftInfo(Context context) {
		int[] size = getScreenSize(context);
		return new SoftInfo(getVersion(context), getApiLevel(), getChannel(context), getPlatform(context),
				getPlatformId(context), getImei(context), getDeviceModel(), size[0] + "*" + size[1],
				getSystemVersion(), getNetworkType(context));
	}

	// ---- device ----

	/** The device's id: the system's ANDROID_ID, "" when there is none. */
	public static String getImei(Context context) {
		try {
			String id = Settings.Secure.getString(of(context).getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		return getImei(context);
	}

	/** The md5 of the device id. */
	public static String getMid(Context context) {
		return StringUtils.md5(getImei(context));
	}

	public static String getMachineId() {
		return getMid(app());
	}

	public static String getDeviceModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/** A value made safe for a request parameter: trimmed, spaces as '_', "" for null. */
	public static String normalize(String value) {
		return value == null ? "" : value.trim().replace(' ', '_');
	}

	public static String getDeviceBrand() {
		return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getRomInfo() {
		return Build.DISPLAY;
	}

	public static String getRomVersionName() {
		return Build.DISPLAY;
	}

	public static String getFlymeVersionName() {
		if (flymeVersionName == null) {
			flymeVersionName = Build.DISPLAY;
		}
		return flymeVersionName;
	}

	/** The SIM operator's code (such as "46001"), "" without a SIM. */
	public static String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String op = tm == null ? null : tm.getSimOperator();
			return op == null ? "" : op;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIsp(Context context) {
		return getOperator(context);
	}

	/** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none. */
	public static int getCarrierType(Context context) {
		String op = getOperator(context);
		if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007")) {
			return 1;
		}
		if (op.startsWith("46001") || op.startsWith("46006")) {
			return 2;
		}
		if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
			return 3;
		}
		return 0;
	}

	/** {width, height} in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = of(context).getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	/** The avatar size to ask for: the screen width, in the steps the image server offers. */
	public static int getImageSize(Context context) {
		int width = getScreenSize(context)[0];
		return width >= 1080 ? 480 : width >= 720 ? 240 : 120;
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * of(context).getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int pxToSp(Context context, int px) {
		return (int) (px / of(context).getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = of(context).getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? of(context).getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getSystemBarHeight(Context context) {
		return getStatusBarHeight(context);
	}

	/** Sets the view's height and margins (left, top, right, bottom), in pixels. */
	public static void adjustViewLayout(View view, Activity activity, int height, int left, int top, int right,
			int bottom) {
		if (view == null || view.getLayoutParams() == null) {
			return;
		}
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		if (lp instanceof android.view.ViewGroup.MarginLayoutParams) {
			((android.view.ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
		}
		view.setLayoutParams(lp);
	}

	public static void adjustTitleBar(View titleBar, Activity activity, android.view.ViewParent parent) {
		setupTitleBar(titleBar, activity);
	}

	/** Pads the title bar below the status bar when the window draws behind it. */
	public static void setupTitleBar(View titleBar, Activity activity) {
		if (titleBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (activity.getWindow().getAttributes().flags
				& android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
			titleBar.setPadding(titleBar.getPaddingLeft(), getStatusBarHeight(activity),
					titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		}
	}

	/** The status bar mode the screens use: translucent from SDK 19. */
	public static int getStatusBarMode(Activity activity) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StatusBarUtils.MODE_TRANSLUCENT : StatusBarUtils.MODE_DEFAULT;
	}

	public static boolean supportsHardwareLayers() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHardwareLayerAllowed() {
		return supportsHardwareLayers();
	}

	// ---- memory and process ----

	private static ActivityManager activityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Free memory in megabytes. */
	public static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager(context).getMemoryInfo(info);
		return info.availMem / 1024 / 1024;
	}

	public static long getLeaveMemory(Context context) {
		return getAvailableMemory(context);
	}

	/** Total memory in megabytes. */
	public static long getMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager(context).getMemoryInfo(info);
		return info.totalMem / 1024 / 1024;
	}

	/** The total PSS of a process in kilobytes, 0 when it can't be read. */
	public static int getWorkingSetMemory(Context context, int pid) {
		try {
			android.os.Debug.MemoryInfo[] infos = activityManager(context).getProcessMemoryInfo(new int[]{pid});
			return infos == null || infos.length == 0 || infos[0] == null ? 0 : infos[0].getTotalPss();
		} catch (Exception e) {
			return 0;
		}
	}

	/** {busy, total} CPU time units of the whole device since boot, from /proc/stat. */
	public static int[] getCpuUsage() {
		String text = FileUtils.readTextFile("/proc/stat");
		int[] result = {0, 0};
		if (text != null && text.startsWith("cpu ")) {
			String[] parts = text.split("\n")[0].trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				try {
					int v = Integer.parseInt(parts[i]);
					result[1] += v;
					if (i != 4) {
						result[0] += v;
					}
				} catch (NumberFormatException e) {
					// a column that isn't a number is left out
				}
			}
		}
		return result;
	}

	public static String getProcessName(Context context) {
		if (context == null) {
			return "";
		}
		int pid = Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> list = activityManager(context).getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}

	public static boolean isAppForeground(Context context) {
		List<ActivityManager.RunningAppProcessInfo> list = activityManager(context).getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		List<ActivityManager.RunningServiceInfo> list = activityManager(context).getRunningServices(Integer.MAX_VALUE);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			return of(context).getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isAppInstalled(String packageName) {
		return isAppInstalled(app(), packageName);
	}

	/** Opens a web page in the browser. */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- time ----

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static long getAbsoluteTime() {
		return System.currentTimeMillis();
	}

	public static String formatDate(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	// ---- sampling ----

	/** True for about percent in 100 calls (percent 0..100). */
	public static boolean isHitByPercent(float percent) {
		return percent > 0 && RANDOM.nextFloat() * 100f < percent;
	}

	public static boolean isHitPercent(float percent) {
		return isHitByPercent(percent);
	}

	public static boolean isInPercent(float percent) {
		return isHitByPercent(percent);
	}

	public static boolean isPercentHit(float percent) {
		return isHitByPercent(percent);
	}

	public static boolean isSampleHit(float percent) {
		return isHitByPercent(percent);
	}

	public static boolean isSampled(float percent) {
		return isHitByPercent(percent);
	}

	// ---- network, as the device reports it ----

	/** "wifi", "2G", "3G", "4G" or "unknown". */
	public static String getNetworkType(Context context) {
		return NetworkUtils.getNetworkTypeName(of(context));
	}

	public static String getNetworkTypeName(Context context) {
		return NetworkUtils.getNetworkTypeName(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(of(context));
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkConnected(context);
	}

	public static boolean isWifiNetwork(Context context) {
		return NetworkUtils.isWifi(context);
	}

	public static boolean isWifiAvailable(Context context) {
		return NetworkUtils.isWifiConnected(context);
	}

	public static boolean isWapNetwork() {
		return NetworkUtils.isCmwap(app());
	}

	/** Offline mode is on and the device is off wifi. */
	public static boolean isNetworkRestricted(Context context) {
		return NetworkUtils.isOfflineMode(context);
	}

	public static boolean canUseNetwork(Context context) {
		return isNetworkAvailable(context) && !isNetworkRestricted(context);
	}

	/** A network is up, and it is mobile data (not wifi): a download asks first. */
	public static boolean needMobileNetworkConfirm(Context context) {
		return isNetworkAvailable(context) && !isWifiNetwork(context);
	}

	public static boolean needsNetworkConfirm(Context context) {
		return needMobileNetworkConfirm(context);
	}

	public static boolean needsFlowWarning(Context context) {
		return needMobileNetworkConfirm(context);
	}

	/** Mobile data that offline mode doesn't block. */
	public static boolean isTrafficProtected(Context context) {
		return !NetworkUtils.isOfflineMode(context);
	}

	public static boolean canReportLocation(Context context) {
		return isNetworkAvailable(context) && !isNetworkRestricted(context);
	}

	// ---- storage and paths ----

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdcardAvailable() {
		return hasSdCard();
	}

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getFileName(String path) {
		return FileUtils.getFileName(path);
	}

	public static String getParentPath(String path) {
		return FileUtils.getParentPath(path);
	}

	/** The file name without directory and extension. */
	public static String getBaseName(String path) {
		return FileUtils.getFileNameWithoutExtension(path);
	}

	public static String getTitleFromPath(String path) {
		return getBaseName(path);
	}

	/** The size in B, K, M or G with up to two decimals, such as "3.25M". */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = {"K", "M", "G"};
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f", value).replaceAll("\\.?0+$", "") + units[unit];
	}

	/** The paths the scanner failed on, kept in the preferences one a line. */
	public static List<String> getFailedScanFiles(Context context) {
		List<String> list = new ArrayList<String>();
		String saved = context.getSharedPreferences("scan", Context.MODE_PRIVATE).getString("failed_files", "");
		for (String path : saved.split("\n")) {
			if (!TextUtils.isEmpty(path)) {
				list.add(path);
			}
		}
		return list;
	}

	// ---- hashes ----

	/** Lower case and trimmed, "" for null. */
	public static String normalizeHash(String hash) {
		return hash == null ? "" : hash.trim().toLowerCase(Locale.US);
	}

	/** A music hash is 32 hex digits. */
	public static boolean isValidHash(String type, String hash) {
		return hash != null && hash.matches("[0-9a-fA-F]{32}");
	}

	/** The hashes of the first count songs joined, to tell one list from another. */
	public static String getKGSongListHash(List<KGSong> list, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list != null && i < list.size() && i < count; i++) {
			sb.append(list.get(i) == null ? "" : list.get(i).getHashValue()).append(',');
		}
		return sb.toString();
	}

	public static String getKGMusicListHash(List<KGMusic> list, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list != null && i < list.size() && i < count; i++) {
			sb.append(list.get(i) == null ? "" : list.get(i).getHashValue()).append(',');
		}
		return sb.toString();
	}

	/** The picture URL at the size asked for: "{size}" in the URL is replaced by it. */
	public static String resolveImageUrl(Context context, String url, int sizeType, boolean big) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		int size = big ? 480 : getImageSize(context);
		return url.replace("{size}", String.valueOf(size));
	}

	public static String getImageUrl(Context context, String url, int sizeType, boolean big) {
		return resolveImageUrl(context, url, sizeType, big);
	}

	// ---- sound ----

	public static int getMusicVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getMaxMusicVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static boolean isVolumeMax(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.getStreamVolume(AudioManager.STREAM_MUSIC) >= am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@SuppressWarnings("deprecation")
	public static boolean isHeadsetMode(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn());
	}

	public static Uri getRingtoneUri(Context context, int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(context, type);
	}

	// ---- input and menus ----

	public static void hideSoftInput(Activity activity) {
		if (activity == null || activity.getCurrentFocus() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) of(context).getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** The contact the user last gave in the feedback form. */
	public static String getLocalContact(Context context) {
		return of(context).getSharedPreferences("feedback", Context.MODE_PRIVATE).getString("contact", "");
	}

	/** An empty menu that the caller fills. */
	public static Menu createMenu(Context context) {
		return new PopupMenu(context, new View(context)).getMenu();
	}

	// ---- dialogs and tips ----

	public static void showOfflineTip(Context context) {
		Toast.makeText(of(context), R.string.core_offline_mode_tip, Toast.LENGTH_SHORT).show();
	}

	public static void showNoNetworkTip(Context context) {
		Toast.makeText(of(context), R.string.core_network_error_message, Toast.LENGTH_SHORT).show();
	}

	/** Offline mode is on: asks to go online. */
	public static void showGoOnlineDialog(Context context) {
		showOfflineModeDialog(context);
	}

	public static void showOfflineDialog(Context context) {
		showOfflineModeDialog(context);
	}

	/** Tells that offline mode is on; its button turns it off. */
	public static void showOfflineModeDialog(Context context) {
		new AlertDialog.Builder(of(context))
				.setTitle(R.string.core_offline_mode_title)
				.setMessage(R.string.core_offline_mode_message)
				.setPositiveButton(R.string.core_offline_mode_off, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppPrefs.getInstance().setOfflineMode("OFFLINE_MODE", false);
					}
				})
				.setNegativeButton(R.string.core_cancel, null)
				.show();
	}

	public static void showNetworkErrorDialog(Context context) {
		new AlertDialog.Builder(of(context))
				.setTitle(R.string.core_network_error_title)
				.setMessage(R.string.core_network_error_message)
				.setPositiveButton(R.string.core_ok, null)
				.show();
	}

	/** Asks before using mobile data; the action button runs onContinue. */
	public static void showMobileNetworkDialog(Context context, String action, final View.OnClickListener onContinue) {
		showActionDialog(context, action, onContinue);
	}

	public static void showNetworkConfirmDialog(Context context, String action, View.OnClickListener onContinue) {
		showActionDialog(context, action, onContinue);
	}

	public static void showActionDialog(Context context, String action, final View.OnClickListener onContinue) {
		new AlertDialog.Builder(of(context))
				.setTitle(R.string.core_mobile_network_title)
				.setMessage(R.string.core_mobile_network_message)
				.setPositiveButton(action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onContinue != null) {
							onContinue.onClick(null);
						}
					}
				})
				.setNegativeButton(R.string.core_cancel, null)
				.show();
	}

	/** Sign-in isn't offered here: the user is told so. */
	public static void openLoginPage(Context context) {
		Toast.makeText(of(context), R.string.core_login_unavailable, Toast.LENGTH_SHORT).show();
	}

	public static void showLogin(Activity activity) {
		openLoginPage(activity);
	}
}
