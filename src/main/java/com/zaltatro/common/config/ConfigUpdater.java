/*
 * Fetches the remote configuration and stores it locally. update() sends signed device parameters
 * through fetchConfig and passes the returned sinceid and profile to saveConfig. Only when the
 * save succeeds does it reload ConfigManager, refresh UserSettings' background config and post a
 * sticky ConfigUpdatedEvent. If the first request throws, the same sequence runs once more through
 * a proxy requester, but only while ProxyStatusUtil reports the proxy as on. The local sinceid is
 * both sent with the request and used to reject responses that are not newer.
 */
package com.zaltatro.common.config;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.imsi.ProxyStatusUtil;
import com.zaltatro.common.config.protocol.ConfigData;
import com.zaltatro.common.config.protocol.ConfigRequest;
import com.zaltatro.common.config.protocol.ConfigResponse;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.SignUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 获取 config 并保存到本地
 */
public class ConfigUpdater {
    private static volatile ConfigUpdater sInstance = null;

    private ConfigUpdater() {
    }

    public static ConfigUpdater getInstance() {
        if (sInstance == null) {
            synchronized (ConfigUpdater.class) {
                if (sInstance == null) {
                    sInstance = new ConfigUpdater();
                }
            }
        }
        return sInstance;
    }


    /**
     * Builds the parameter table, signs it, sends a ConfigRequest and parses the reply into a new
     * ConfigData. isProxy picks createProxy(true) instead of the plain requester, and exceptions
     * from send propagate to update, where they trigger the proxy retry.
     */
    private ConfigData fetchConfig(boolean isProxy) throws Exception {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        String platform = AppInfoUtils.getPlatform(KGCommonApplication.getAppContext());
        table.put("plat", platform);
        table.put("version", AppInfoUtils.getVersionName(KGCommonApplication.getAppContext()));
        String channel = AppInfoUtils.getChannel(KGCommonApplication.getAppContext());
        table.put("channel", channel);
        String imei = AppInfoUtils.getImei(KGCommonApplication.getAppContext());
        table.put("imei", imei);
        table.put("sinceid", ConfigManager.getInstance().getInt(ConfigKeys.sinceIdKey));

        // The signature covers the five parameters before "sign" itself is added, so the sign
        // entry is not part of its own input; parameters put into the table after this line would
        // be unsigned.
        String sign = SignUtils.sign("CONFIG_SIGN_KEY_PLACEHOLDER", table);
        table.put("sign", sign);

        ConfigRequest requestObj = new ConfigRequest();
        ConfigResponse responseObj = new ConfigResponse();
        requestObj.setParams(table);

        // 真正的请求
        RequestHelper requester = isProxy ? RequestHelper.createProxy(true) : RequestHelper.create();
        requester.send(requestObj, responseObj);

        ConfigData param = new ConfigData();
        // If the body is empty or its status is not "1", the ConfigData fields keep their initial
        // values.
        responseObj.getResponseData(param);
        return param;
    }

    /**
     * Returns true only when the response sinceid is newer than the local one and the final rename
     * succeeds; any exception (invalid JSON, unreadable file, a null temp file) is printed and
     * yields false. Example: with a local sinceid of 5, a response sinceid of 5 or 4 skips
     * everything and returns false, while 6 rewrites the file.
     */
    private boolean saveConfig(int sinceid, String profile) {
        // 更新新配置、sinceid
        // 如果接口返回的 sinceid 不大于本地的，则不更新本地配置为新配置
        boolean result = false;

        try {
            int preSinceId = ConfigManager.getInstance().getInt(ConfigKeys.sinceIdKey);
            if (sinceid > preSinceId) {
                File configFile = ConfigManager.getInstance().getConfigFile();
                File configFileTmp = ConfigManager.getInstance().getConfigTempFile();

                // 删除之前没有重命名的文件
                if (configFileTmp != null && configFileTmp.exists()) {
                    FileUtils.deleteFile(configFileTmp);
                }

                // 获得本地的json
                String preConfigJsonContent = null;
                if (configFile != null && configFile.exists()) {
                    // Read text from file
                    StringBuilder text = new StringBuilder();
                    BufferedReader br = null;

                    try {
                        br = new BufferedReader(new FileReader(configFile));
                        String line;

                        // readLine drops line breaks, so the lines are joined directly; JSON needs
                        // no line breaks between tokens.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                    } finally {
                        if (br != null) {
                            br.close();
                        }
                    }
                    preConfigJsonContent = text.toString();
                }

                // 要写入的json
                JSONObject configJson;
                // With existing content, profile keys overwrite matching keys and all other stored
                // keys are kept: old {"a":1,"b":2} plus profile {"b":3} gives {"a":1,"b":3}. With
                // a missing or empty file, the profile alone becomes the config.
                if (!TextUtils.isEmpty(preConfigJsonContent)) {
                    configJson = new JSONObject(preConfigJsonContent);
                    JSONObject profileJson = new JSONObject(profile);
                    Iterator<String> keys = profileJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        configJson.put(key, profileJson.get(key));
                    }
                } else {
                    configJson = new JSONObject(profile);
                }

                // 写入 sinceid 和 channel
                configJson.put("sinceid", sinceid);
                configJson.put("channelid", AppInfoUtils.getChannel(KGCommonApplication.getAppContext()));

                // 写入到文件
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(configFileTmp));
                    bw.write(configJson.toString());
                } finally {
                    if (bw != null) {
                        bw.close();
                    }
                }

                // 重命名文件
                // 先删除
                if (configFile != null && configFile.exists()) {
                    FileUtils.deleteFile(configFile);
                }

                if (configFileTmp.renameTo(configFile)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs on the calling thread and swallows all exceptions. A save returning false is only
     * logged; only an exception leads to the proxy retry.
     */
    public void update() {
        try {
            ConfigData param = fetchConfig(false);
            DebugLog.logDebug("KGConfigUpdater", "update:" + param);

            // 保存配置
            boolean localSaveOk = saveConfig(param.sinceId, param.profile);

            if (localSaveOk) {
                // 重新加载本地配置
                ConfigManager.getInstance().reload();

                UserSettings.refreshBackgroundConfig();

                // 通知配置重新加载了
                EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
                DebugLog.logDebug("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.success");

            } else {
                DebugLog.logDebug("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.fail");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                // 如果已经是代理了，直接通过代理重试
                if (ProxyStatusUtil.isProxyOn()) {
                    // Repeats the whole fetch, save and notify path with the proxy requester; an
                    // exception here is only printed, so each update call retries at most once.
                    ConfigData param = fetchConfig(true);
                    DebugLog.logDebug("KGConfigUpdater", "update:" + param);

                    // 保存配置
                    boolean localSaveOk = saveConfig(param.sinceId, param.profile);

                    if (localSaveOk) {
                        // 重新加载本地配置
                        ConfigManager.getInstance().reload();

                        UserSettings.refreshBackgroundConfig();

                        // 通知配置重新加载了
                        EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
                        DebugLog.logDebug("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.success");

                    } else {
                        DebugLog.logDebug("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.fail");
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void updateAsync() {

        // The flag is set before the thread starts and nothing here clears it, so while it stays
        // set, further calls start no thread.
        if (!UserSettings.isConfigUpdate()) {
            UserSettings.setConfigUpdate(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logDebug("KGConfigUpdater", "KGConfigUpdater.executeSafe");
                    update();
                }
            }).start();
        }

    }
}
