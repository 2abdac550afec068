/*
 * Builds the POST body for the machine token request as a JSON object of appid, client version,
 * mid, client time in seconds, key and p. key is the Encryption result over appid, appKey, version
 * and time joined together. p is a JSON map of mid and the per-request key from the caller,
 * encrypted with the configured encryptKey, and that same per-request key is what
 * MachineTokenResponse uses to decrypt mid_token.
 */
package com.zaltatro.common.machinetoken;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.useraccount.auth.AccountUtil;
import com.zaltatro.common.useraccount.utils.ParamEncryptUtil;
import com.zaltatro.common.utils.Encryption;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MachineTokenRequest extends BaseRequest2 {

    /**
     * The per-request key from CipherUtil.generateKey, sent only inside the encrypted p field.
     */
    private String key;

    public MachineTokenRequest(String key) {
        this.key = key;
    }

    @Override
    public ConfigKey getUrlConfigKey() {
        return ConfigKeys.machineTokenUrl;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        JSONObject object = new JSONObject();
        String appid = ConfigManager.getInstance().getConfig(ConfigKeys.appId);
        String appKey = ConfigManager.getInstance().getConfig(ConfigKeys.appKey);
        int clientVer = AccountUtil.getVersionCode(KGCommonApplication.getAppContext());
        // Milliseconds are truncated to whole seconds, so 1,234,567 ms becomes 1234.
        long clienttime = System.currentTimeMillis() / 1000L;
        Encryption encry = new Encryption();
        // This local key shadows the field. With appid "10", appKey "ab", clientVer 9 and
        // clienttime 1234, the encrypted input is "10ab91234".
        String key = encry.encrypt(appid + appKey + String.valueOf(clientVer) + clienttime);
        String mid = SettingPrefs.getInstance().getAppUuid();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mid", mid);
        map.put("key", this.key);
        // The map holds mid and the field key, and is serialized to JSON before encryption.
        String pString = ParamEncryptUtil.encrypt(AccountUtil.toJsonString(map),
                ConfigManager.getInstance().getConfig(ConfigKeys.encryptKey));
        StringEntity entity = null;
        try {
            object.put("appid", appid);
            object.put("clientver", String.valueOf(clientVer));
            object.put("mid", mid);
            object.put("clienttime", String.valueOf(clienttime));
            object.put("key", key);
            object.put("p", pString);
            // The body is sent as UTF-8. If a put or the entity construction throws, entity stays
            // null and null is returned.
            entity = new StringEntity(object.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "User";
    }

}
