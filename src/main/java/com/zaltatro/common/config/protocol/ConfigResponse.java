/*
 * Receives the raw body of the configuration request and keeps it as UTF-8 text. On
 * getResponseData it parses that text into a ConfigData: status "1" supplies the sinceid and a
 * hex-encoded profile that ProfileDecrypter turns back into JSON text.
 */
package com.zaltatro.common.config.protocol;

import android.text.TextUtils;

import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse implements ResponseHandler {
    private String responseText;

    @Override
    public void setContext(byte[] content) {
        try {
            // Decoding errors are ignored and leave responseText unchanged; parseResponse then
            // does nothing if the text is still null or empty.
            responseText = new String(content, "UTF-8");
            DebugLog.logDebug("KGConfigUpdater", "setContext:" + responseText);
        } catch (Exception e) {
        }
    }

    @Override
    public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
        // do nothing
    }

    @Override
    public void onContentException(int netException, String url, int statusCode, byte[] content) {
        // do nothing
    }

    @Override
    public void getResponseData(Object param) {
        // The caller must pass a ConfigData; any other type throws ClassCastException.
        parseResponse((ConfigData) param);
    }

    @Override
    public ResponseCheckRules.CheckRule getResponseType() {
        return ResponseCheckRules.CheckRule.jsonRule;
    }


    // "status" 为 "1" 时读取 "data" 节点：
    //         "sinceid" 为顶点id
    //         "profile" 为加密后的json串
    public void parseResponse(ConfigData param) {
        if (!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject jsonResponse = new JSONObject(responseText);
                String status = jsonResponse.getString("status");

                if ("1".equals(status)) {
                    JSONObject objectData = jsonResponse.getJSONObject("data");
                    param.sinceId = objectData.getInt("sinceid");
                    String cryptProfile = objectData.getString("profile");

                    if (!TextUtils.isEmpty(cryptProfile)) {
                        param.profile = ProfileDecrypter.decrypt(cryptProfile);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                param.sinceId = 0;
                param.profile = null;
            }
        }
    }

    static class ProfileDecrypter {
        // key placeholder
        private static final byte[] xorKey = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };

        // hex 串解码后逐字节与 xorKey 异或
        public static String decrypt(String cryptProfile) {
            String profile = null;

            try {
                // Each byte takes two hex digits, so the length is halved and a trailing odd digit
                // is ignored: "4a3" gives one byte from "4a". The ten-byte key repeats via i %
                // xorKey.length, so byte 12 uses key byte 2.
                int length = cryptProfile.length() / 2;
                byte[] result = new byte[length];

                for (int i = 0; i < result.length; i++) {
                    String hexItem = cryptProfile.substring(i * 2, i
                            * 2 + 2);
                    int v = Integer.parseInt(hexItem, 16);
                    byte ret = (byte) (v & 0xFF);
                    result[i] = ret;
                    result[i] ^= xorKey[i % xorKey.length];
                }

                profile = new String(result, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return profile;
        }
    }
}
