/*
 * Runs one GET poll for pending user messages and parses the JSON reply into a UserMessage.
 * requestPullMessages builds a PollPushRequest, whose constructor assembles signed, URL-encoded
 * query parameters, and passes it with a PollPushResponse to RequestHelper. The handler keeps the
 * body it receives through setContext. parseResponse then copies uid and messages into the result
 * when the reply's status is 1.
 */
package com.zaltatro.common.push;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.utils.SignUtils;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.push.entity.UserMessage;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.msgcenter.sync.UserStatusNotifier;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PollPushClient {

    /**
     * Returns null only when execute or parsing throws. Otherwise the UserMessage stays empty if
     * the body was missing, could not be parsed, or had a status other than 1, because
     * parseResponse swallows its own errors.
     */
    public UserMessage requestPullMessages() {
        DebugLog.logDebug("PollPush", "request pull");

        PollPushRequest request = new PollPushRequest();
        PollPushResponse response = new PollPushResponse();

        RequestHelper requestHelper = RequestHelper.create();
        UserMessage msg = null;

        try {
            requestHelper.execute(request, response);
            msg = new UserMessage();
            response.parseResponse(msg);
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }
        return msg;
    }

    private class PollPushRequest extends BaseRequest2 {

        public PollPushRequest() {
            Hashtable<String, Object> table = new Hashtable<String, Object>();

            UserToken tk = UserSettings.getUserAccountEntity();
            table.put("appid", ConfigManager.getInstance().getString(ConfigKeys.PUSH_APP_ID));
            table.put("chl", AppInfoUtils.getChannel(KGCommonApplication.getAppContext()));
            table.put("machine", AppInfoUtils.getMachineId());
            table.put("uuid", SettingPrefs.getInstance().getAppUuid());
            table.put("ver", AppInfoUtils.getVersion(KGCommonApplication.getAppContext()));
            // uid stays an Integer in the table until the encoding loop below turns every value
            // into a string.
            int uid = tk.userId;
            table.put("uid", uid);
            table.put("utype", UserStatusNotifier.getUserStatus());

            // The token is added only for a nonzero uid, so a uid of 0 sends no token parameter.
            if (uid != 0) {
                table.put("token", tk.token);
            }
            // _t is the current time in whole seconds. It is added before signing, so the
            // signature covers it.
            table.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
            // The signature is computed over the raw, unencoded values of every parameter put so
            // far. sign is added afterwards and so is not part of its own input.
            String sign = SignUtils.sign(ConfigManager.getInstance().getString(ConfigKeys.PUSH_SIGN_KEY), table);
            table.put("sign", sign);

            // Every value, sign included, is replaced by its encoded string form. Putting values
            // for keys that already exist is not a structural change, so the Hashtable keySet
            // iteration is not disturbed.
            for (String key : table.keySet()) {
                table.put(key, EncodeUtils.encode(String.valueOf(table.get(key))));
            }
            setParams(table);
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return ConfigKeys.POLL_PUSH_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "websocket-poll";
        }
    }

    private class PollPushResponse implements ResponseHandler {
        /**
         * Raw response body from setContext; null until that call.
         */
        private byte[] data;

        @Override
        public void onHeaderException(int code, String message,
                                      int extra, Header[] headers) {
        }

        @Override
        public void onContentException(int code, String message,
                                       int extra, byte[] content) {
        }

        @Override
        public void getResponseData(Object response) {
            // Casts its argument, so the caller must pass a UserMessage.
            parseResponse((UserMessage) response);
        }

        @Override
        public void setContext(byte[] bytes) {
            this.data = bytes;
        }

        public void parseResponse(UserMessage msg) {
            // A missing or empty body leaves msg untouched.
            if (this.data == null || this.data.length <= 0) {
                return;
            }
            try {
                String jsonString = new String(this.data, "UTF-8");
                JSONObject json = new JSONObject(jsonString);
                // Only status 1 fills msg. Other statuses and any decoding or JSON error leave it
                // as it was.
                if (json.optInt("status") == 1) {
                    UserMessage src = UserMessage.fromJson(json);
                    msg.setUid(src.getUid());
                    msg.setMessages(src.getMessages());
                }
            } catch (Exception e) {

            }
        }

        @Override
        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.jsonRule;
        }

    }
}
