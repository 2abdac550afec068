/*
 * Loads plugin code modules on demand and tells the user when loading fails. loadModule first
 * probes for a marker class chosen by getCheckClassName. If that class is missing, it falls back
 * to loadPlugin, which asks the dex-load manager to load the module and records success in memory
 * and in per-process preferences. loadModule then makes a second load call through the common
 * service utility, and for three modules runs a lifecycle initializer. Both load methods are
 * synchronized on the singleton, so only one caller at a time writes the shared report field.
 */
package com.zaltatro.common.dex;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.lifecycle.IApplicationLifecycle;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import net.jaltador.small.PluginApp;

import java.io.File;
import java.util.ArrayList;

/**
 * 加载插件 dex 的类
 */
public class DexLoader {

    private static String logTag = "DEX";
    /**
     * Shared across calls: each load attempt in loadPlugin replaces it, and its success flag is
     * what loadPlugin returns after such an attempt.
     */
    DexLoadReporter result = new DexLoadReporter();
    private static DexLoader instance;
    private Context context = KGCommonApplication.getContext();
    /**
     * Names of modules this instance loaded, kept without duplicates.
     */
    private ArrayList<String> loadedJars = new ArrayList<String>();

    private DexLoader(Context context) {
    }

    /**
     * Creates the single instance lazily; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized DexLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DexLoader(context);
        }
        return instance;
    }

    /**
     * 检查jar是否需要重新释放 并加载
     *
     * @param jarName  jar的名字
     * @param isPlugin 是否是插件
     * @return true 返回存在
     */
    public synchronized boolean loadPlugin(String jarName, boolean isPlugin) {

        Log.e(logTag, "beforecombineDex " + result.toString());

        // An unknown module name maps to an empty class name, for which Class.forName throws, so
        // unknown names always go on to the load attempt below.
        String className = getCheckClassName(jarName);
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            try {
                // The module constant is looked up by the upper-cased name, with the English
                // locale keeping the case mapping independent of the device language. A name with
                // no matching constant makes valueOf throw, and the catch turns that into false.
                result = com.zaltatro.android.support.dexload.DexLoadManager.loadDex(context, com.zaltatro.android.support.dexload.DexLoadManager.Module.valueOf(jarName.toUpperCase(java.util.Locale.ENGLISH)));
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            } catch (Error e1) {
                e1.printStackTrace();
                return false;
            }
            if (result.dexLoadSuccess) {//对加载成功的jar记录
                if (!loadedJars.contains(jarName)) {
                    loadedJars.add(jarName);
                }
                // The success flag goes to a preference store chosen by process type; a process
                // that is neither foreground nor support records nothing persistent.
                if (KGCommonApplication.isForeProcess()) {
                    DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getContext()).saveFlag(jarName, true);
                } else if (KGCommonApplication.isSupportProcess()) {
                    DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getContext()).saveFlag(jarName, true);
                }
            }
        }


        return result.dexLoadSuccess;
    }

    /**
     * Returns free space on the data partition in KB: available blocks times block size, divided
     * by 1024. For example, 2560 blocks of 4096 bytes give 10240 KB.
     */
    private static long getAvailableSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        Log.d("readSystemSize", "block大小:" + blockSize + ",block数目:"
                + totalBlocks + ",总大小:" + blockSize * totalBlocks / 1024 + "KB");
        Log.d("readSystemSize", "可用的block数目：:" + availableBlocks
                + ",可用大小:" + availableBlocks * blockSize / 1024 + "KB");
        return availableBlocks * blockSize / 1024;
    }


    /**
     * Returns true only when the module's code is present locally and the follow-up service load
     * succeeds. The class being present, or loaded by loadPlugin, sets the first flag. The
     * foreground process then passes 1 to CommonServiceUtil.loadDex and stores its answer in the
     * plugin flag, while other processes pass 0 and store it in the service flag. In both cases
     * both flags must be true for res to be true.
     */
    public synchronized boolean loadModule(String sourceJar) {

        Log.e("DEX", "----------开始加载模块 " + sourceJar);
        long starTime = System.currentTimeMillis();
        boolean isLoadSoPluginSuc = false;
        boolean isLoadLeverServiceSuc = false;
        boolean isFore = KGCommonApplication.isForeProcess();
        String className = getCheckClassName(sourceJar);
        boolean isPlugin = false;
        try {
            Class.forName(className);
            isLoadSoPluginSuc = true;
        } catch (Exception e) {
            isLoadSoPluginSuc = loadPlugin(sourceJar, isPlugin);
        }
        if (isFore) {
            isLoadLeverServiceSuc = isLoadSoPluginSuc;
        } else {
            isLoadSoPluginSuc = isLoadSoPluginSuc;
        }
        // Each process makes the service call only after a successful local load; a failed local
        // load leaves a flag false and skips the call.
        if (isFore && isLoadLeverServiceSuc) {
            isLoadSoPluginSuc = CommonServiceUtil.loadDex(className, sourceJar, isPlugin, 1);
        }
        if (!isFore && isLoadSoPluginSuc) {
            isLoadLeverServiceSuc = CommonServiceUtil.loadDex(className, sourceJar, isPlugin, 0);
        }
        boolean res;
        if (!isLoadLeverServiceSuc || !isLoadSoPluginSuc) {
            res = false;
        } else {

            // Three modules have a lifecycle class that is created by reflection and given
            // onAppCreate once loading is done. Failures there are only printed and do not change
            // the returned true.
            if ("androidktv".equals(sourceJar)) {
                try {
                    IApplicationLifecycle lifecycle = (IApplicationLifecycle) Class.forName("com.zaltatro.ktv.android.app.LifecycleInitiation").newInstance();
                    lifecycle.onAppCreate(context);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (PluginApp.MODULEGAME.getPluginName().equals(sourceJar)) {
                try {
                    IApplicationLifecycle lifecycle = (IApplicationLifecycle) Class.forName("com.zaltatro.game.core.LifecycleInitiation").newInstance();
                    lifecycle.onAppCreate(context);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if ("androidfanxing".equals(sourceJar)) {
                try {
                    IApplicationLifecycle lifecycle = (IApplicationLifecycle) Class.forName("com.zaltatro.fanxing.base.LifecycleInitiation").newInstance();
                    lifecycle.onAppCreate(context);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            Log.e("DEX", "----------加载插件结束 " + sourceJar + " 耗时 " + (System.currentTimeMillis() - starTime));
            res = true;
        }

        return res;
    }

    // 返回用于检测模块是否已加载的类名
    private String getCheckClassName(String sourceJar) {
        // Each listed module name maps to one class name that the load methods probe for; any
        // other name, including null, yields an empty string.
        String className = "";
        if ("androidfanxing".equals(sourceJar)) {
            className = "com.zaltatro.fanxing.widget.PageIndicator";
        } else if ("androidktv".equals(sourceJar)) {
            className = "com.zaltatro.ktv.android.common.emotion.PageIndicator";
        } else if (PluginApp.MODULEGAME.getPluginName().equals(sourceJar)) {
            className = "com.zaltatro.game.widgets.indicator.PageIndicator";
        } else if ("3rdparty".equals(sourceJar)) {
            className = "org.apache.commons.codec.binary.Base64";
        } else if ("kugou2rd".equals(sourceJar)) {
            className = "com.zaltatro.android.app.MediaActivity";
        } else if ("kugou2rd1".equals(sourceJar)) {
            className = "com.zaltatro.framework.scan.ScanUtil";
        } else if ("kugou2rd2".equals(sourceJar)) {
            className = "com.zaltatro.android.wxapi.WeiXinEntry";
        } else if ("moduledlna".equals(sourceJar)) {
            className = "com.zaltatro.android.dlna.DLNAToolsForKugou";
        } else if ("modulefm".equals(sourceJar)) {
            className = "com.zaltatro.fm.views.ShadowLinerLayout";
        } else if ("moduleringtone".equals(sourceJar)) {
            className = "com.zaltatro.ringtone.model.ColorRingtone";
        } else if ("moduletransfer".equals(sourceJar)) {
            className = "com.zaltatro.android.mediatransfer.pctransfer.view.ViewfinderResultPointCallback";
        } else if ("modulenetworktest".equals(sourceJar)) {
            className = "com.zaltatro.networktest.NetworkTestActivity";
        } else if ("CMMUSIC_LIGHTWEIGHT_1_7_2".equals(sourceJar)) {
            className = "com.cmsc.cmmusic.init.GetAppInfo";
        } else if ("KARAOKE_MEDIA".equals(sourceJar)) {
            className = "com.vivo.mediatune.KaraokeMediaHelper";
        } else if ("ALIPAYSDK".equals(sourceJar)) {
            className = "com.alipay.android.app.IAlixPay";
        } else if ("ALIPAYSECSDK".equals(sourceJar)) {
            className = "com.alipay.mobilesecuritysdk.MainHandler";
        } else if ("ALIPAYUTDID".equals(sourceJar)) {
            className = "com.ta.utdid2.device.Device";
        } else if ("UPPAYASSISTEX".equals(sourceJar)) {
            className = "com.unionpay.UPPayAssistEx";
        } else if ("UPPAYPLUGINEX".equals(sourceJar)) {
            className = "com.unionpay.uppay.PayActivity";
        } else if ("WANDOUJIAUPGRADESDK".equals(sourceJar)) {
            className = "com.wandoujia.upgradesdk.UpgradeManager";
        } else if ("OPEN_SDK".equals(sourceJar)) {
            className = "com.tencent.tauth.Tencent";
        } else if ("WEIBOSDKOPENAPI".equals(sourceJar)) {
            className = "com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI";
        } else if ("WEIBOSDKCORE".equals(sourceJar)) {
            className = "com.sina.weibo.sdk.ApiUtils";
        }
        return className;
    }

    /**
     * Chooses the message by free space: below 10 * 1024 KB the out-of-space text is shown,
     * otherwise the general load-error text. With exactly 10240 KB free, the comparison is false,
     * so the general error appears.
     */
    public void showLoadError() {
        long availSize = getAvailableSpace();
        if (availSize < 10 * 1024) {
            KGCommonApplication.showMsg(context.getString(AppResources.StringIds.kg_common_loaddex_fail_nospace));
        } else {
            KGCommonApplication.showMsg(context.getString(AppResources.StringIds.kg_common_loaddex_fail_error));
        }

    }

}
