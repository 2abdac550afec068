/*
 * Asks the server for a device's status with one signed POST and returns the integer status from
 * the JSON reply. fetchStatus builds a StatusRequest. Its constructor serializes device, uid, app
 * version and channel into a JSON body, then signs the parameters with that body included.
 * StatusHandler parses status out of the bytes its setContext receives, and fetchStatus reads that
 * value back through getStatus once request has returned.
 */
package com.zaltatro.common.push.keepalive;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.SignUtils;
import com.zaltatro.common.utils.AppInfoUtils;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DeviceStatusChecker {
    private int uid;
    private String device;


    public DeviceStatusChecker(String device, int uid) {
        this.device = device;
        this.uid = uid;
    }

    /**
     * 请求设备状态
     * @return 服务器返回的status, 异常时返回-1
     */
    public int fetchStatus() {
        // -1 is returned when the request call throws or the body is unparsable. A failed response
        // leaves the handler's default of 0.
        int status = -1;
        try {
            // A new request is built on every call, so the _t timestamp and the signature computed
            // in its constructor are current for each fetch.
            StatusRequest req = new StatusRequest(device, uid);
            StatusHandler resp = new StatusHandler();
            RequestHelper http = RequestHelper.create();
            http.request(req,resp);
            status = resp.getStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Keeps only the parsed status number. The exception callbacks do nothing, so an error path
     * leaves the field as it was.
     */
    class StatusHandler implements ResponseHandler<Object> {
        private int status;

        @Override
        public void onHeaderException(int exceptionType, String exceptionMsg, int httpStatusCode, Header[] headers) {

        }

        @Override
        public void onContentException(int exceptionType, String exceptionMsg, int httpStatusCode, byte[] body) {

        }

        @Override
        public void setContext(byte[] body) {
            // A body without an integer status sets status to -1.
            try {
                // The body is decoded as UTF-8 before parsing; a reply of {"status":1} yields 1.
                JSONObject json = new JSONObject(new String(body, "UTF-8"));
                this.status = json.getInt("status");
            } catch (Exception e) {
                this.status = -1;
                e.printStackTrace();
            }
        }

        @Override
        public void getResponseData(Object intent) {

        }

        @Override
        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.jsonRule;
        }

        public int getStatus() {
            return status;
        }
    }

    class StatusRequest extends BaseRequest2 {
        private String device;
        private int uid;
        private String requestBody;

        public StatusRequest(String device, int uid) {
            this.device = device;
            this.uid = uid;
            // The body must exist before addSignature runs, because the signature covers it
            // through post_body; swapping these two lines would sign without the body.
            requestBody = buildDeviceJson();
            addSignature();
        }
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // requestBody is null when buildDeviceJson failed, and then null is returned, so
                // the POST goes out with no entity.
                if(requestBody != null) {
                    return new StringEntity(requestBody, "UTF-8");
                }
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Message";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.PUSH_DEVICE_STATUS_URL;
        }


        /**
         * Any exception while building the JSON, including from the AppInfoUtils calls, is
         * swallowed and yields null.
         */
        private String buildDeviceJson() {
            String jsonStr = null;
            try {
                JSONObject json = new JSONObject();
                json.put("device", device);
                json.put("uid", uid);
                Context context = KGCommonApplication.getAppContext();
                json.put("version", AppInfoUtils.getVersion(context));
                json.put("channel", AppInfoUtils.getChannel(context));
                jsonStr = json.toString();
            }
            catch(Exception e) {
            }
            return jsonStr;
        }

        private void addSignature() {
            // A fresh Hashtable replaces any earlier params. Hashtable rejects null values, which
            // is why post_body is only put when a body exists.
            setParams(new Hashtable<String, Object>());
            // The timestamp is in whole seconds: 12345678 ms becomes "12345".
            params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("apikey", "<api-key>");
            // SignUtils signs the body that it finds under post_body, and takes it out again.
            if (requestBody != null) {
                params.put("post_body", requestBody);
            }
            String sign = SignUtils.sign(
                    "<sign-secret>", params);
            // sign is added only after signing, so it is not part of the signed set.
            params.put("sign", sign);
        }
    }
}
