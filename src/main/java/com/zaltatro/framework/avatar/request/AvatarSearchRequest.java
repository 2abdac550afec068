/*
 * Builds the JSON body of the avatar search POST. The body holds the common client fields, a
 * signature key, fixed image-type filters, and the caller's query object wrapped as the only
 * element of the "data" array. The request type, module name and endpoint config key are fixed
 * values read by the network layer.
 */
package com.zaltatro.framework.avatar.request;

import android.content.Context;
import android.text.format.Time;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.Encryption;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

class AvatarSearchRequest extends BaseRequest2
{
    private JSONObject requestParams;

    AvatarSearchRequest(JSONObject requestParams) {
        this.requestParams = requestParams;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        StringEntity jsonEntity = null;

        Context mContext = KGCommonApplication.getAppContext();
        //appid、clientver、clienttime
        String appId = ConfigManager.getInstance().getString(ConfigKeys.appIdKey);
        String appKey = ConfigManager.getInstance().getString(ConfigKeys.appKeyKey);
        String clientVer = String.valueOf(AppInfoUtils.getVersionCode(mContext));
        String mid = AppInfoUtils.getMid(mContext);
        Time time = new Time();
        time.setToNow();
        // Local wall-clock time in milliseconds since the epoch. It is sent as clienttime and also
        // mixed into the key, so both must come from this one value.
        String nowTime = String.valueOf(time.toMillis(false));
        String keyRaw = appId + appKey + clientVer + nowTime;
        Encryption md5Util = new Encryption();
        // The key is Encryption.md5 of appid, app key, client version and time, concatenated in
        // that order with no separators. The app key itself is not sent.
        String key = md5Util.md5(keyRaw);//get md5 code

        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("appid", appId);
            requestJSON.put("clientver", clientVer);
            requestJSON.put("mid", mid);
            requestJSON.put("clienttime", nowTime);
            requestJSON.put("key", key);
            //仅允许头像
            requestJSON.put("author_image_type", "4,5");
            //专辑头像
            requestJSON.put("album_image_type", "-3");

            JSONArray data = new JSONArray();
            data.put(requestParams);

            requestJSON.put("data", data);

            jsonEntity = new StringEntity(requestJSON.toString(),
                    "UTF-8");
        } catch (Exception e) {
            // On any failure while building the body, the error is logged and null is returned as
            // the entity.
            e.printStackTrace();
        }

        return jsonEntity;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "Avatar";
    }

    @Override
    public ConfigKey getConfigKey() {
        return com.zaltatro.common.config.ConfigKeys.avatarSearch;
    }
}
