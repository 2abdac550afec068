/*
 * Pulls pending push messages for a device with one signed POST and turns the reply into a
 * PushResponse. fetch builds a MessageRequest, whose constructor puts device, a seconds timestamp
 * and apikey into params and signs them. RawBodyHandler keeps the raw reply bytes passed to its
 * setContext. fetch decodes those bytes as UTF-8 and hands them to PushResponse.parse.
 */
package com.zaltatro.common.push.keepalive;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.SignUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class MessageFetcher {

    private String device;
    public MessageFetcher(String device) {
        this.device = device;
    }
    /**
     * Returns null when the call throws, when no body was captured, or when parse rejects the
     * body, since parse itself returns null on bad JSON.
     */
    public PushResponse fetch() {
        try {
            MessageRequest req = new MessageRequest(device);
            RawBodyHandler resp = new RawBodyHandler();
            RequestHelper http = RequestHelper.create();
            http.request(req, resp);
            byte[] data = resp.getBody();
            if (data != null) {
                return PushResponse.parse(new String(data, "UTF-8"));
            }
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * 获取返回的二进制body
     */
    class RawBodyHandler implements ResponseHandler<Object> {
        private byte[] body;

        @Override
        public void onHeaderException(int exceptionType, String message, int code, Header[] headers) {
        }

        @Override
        public void onContentException(int exceptionType, String message, int code, byte[] data) {
        }

        @Override
        public void setContext(byte[] body) {
            this.body = body;
        }

        @Override
        public void getResponseData(Object data) {
        }

        @Override
        public ResponseCheckRules.CheckRule getResponseType() {
            return ResponseCheckRules.CheckRule.jsonRule;
        }

        public byte[] getBody() {
            return body;
        }
    }


    /**
     * This request has no entity, since getPostRequestEntity returns null, so all data travels in
     * the signed params.
     */
    public class MessageRequest extends BaseRequest2{
        private String device;

        public MessageRequest(String device) {
            this.device = device;
            addSignature();
        }


        @Override
        public HttpEntity getPostRequestEntity() {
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
            return ConfigKeys.PUSH_MESSAGE_URL;
        }


        private void addSignature() {
            setParams(new Hashtable<String, Object>());
            // device goes in before signing, so the signature covers it; sign is added afterwards
            // and is not signed.
            params.put("device", device);
            params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("apikey", "<api-key>");
            String sign = SignUtils.sign(
                    "<sign-secret>", params);
            params.put("sign", sign);
        }
    }
}
